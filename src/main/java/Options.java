/** Display options. */
public final class Options {
    /**
     * Public static flags; any class may change these defaults at run time.
     */
    public static boolean animateObjects = true;
    public static boolean animateScenery = true;
    public static boolean hideFrame = false;
}
