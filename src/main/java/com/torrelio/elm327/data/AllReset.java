/*
 * Field-less AT command whose only behavior is its toString text.
 */
package com.torrelio.elm327.data;

public class AllReset extends ATCommand {

    @Override
    public String toString() {
        return "AllReset{}";
    }
}
