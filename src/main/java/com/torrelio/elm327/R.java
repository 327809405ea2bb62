package com.torrelio.elm327;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}
}
