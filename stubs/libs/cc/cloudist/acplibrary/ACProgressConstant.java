package cc.cloudist.acplibrary;

/**
 * Stand-in for ACProgressLite's cc.cloudist.acplibrary.ACProgressConstant (the constant the app
 * uses only): the library is not served.
 */
public class ACProgressConstant {

    public static final int DIRECT_CLOCKWISE = 100;
}
