/*
 * An empty class with no fields, methods or constructors declared.
 */
package com.torrelio.shimarsvehiclecheck;

public class DataBindingTriggerClass {
}
