package com.torrelio.elm327.data;

/**
 * The adapter repeating the command it was sent, while echo is on.
 */
public class Echo {
    private String line;

    public Echo(String line) {
        this.line = line;
    }

    public String getLine() {
        return line;
    }

    @Override
    public String toString() {
        return "Echo{" +
                "line='" + line + '\'' +
                '}';
    }
}
