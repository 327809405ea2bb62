package tech.lorvaro.bluetoothsppio.lib;

public final class R {
    private R() {}
}
