/*
 * Field-less OBD command; readObdData queues one after the echo and header settings.
 */
package com.torrelio.elm327.data;

public class ErrorQuery extends OBDCommand {
}
