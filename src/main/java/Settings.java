/**
 * The game's switches for sound and vibration. Both start on and are kept for the run.
 */
public final class Settings {
    private static boolean soundOn = true;
    private static boolean vibrationOn = true;

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    public static void setVibrationOn(boolean on) {
        vibrationOn = on;
    }
}
