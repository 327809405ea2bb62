package tech.lorvaro.utils.aioclient;

public final class R {
    private R() {}
}
