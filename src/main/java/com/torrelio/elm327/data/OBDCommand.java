/*
 * Empty base type for OBD requests, such as ErrorQuery.
 */
package com.torrelio.elm327.data;

public abstract class OBDCommand {


}
