package app.msp;

/**
 * The MSP SDK's run mode (0: default).
 */
public final class MspSettings {
    public static int mode = 0;

    private MspSettings() {
    }
}
