package com.torrelio.cm8828;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}
}
