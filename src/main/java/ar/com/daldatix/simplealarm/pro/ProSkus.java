package ar.com.daldatix.simplealarm.pro;

/**
 * The products that unlock PRO.
 */
public class ProSkus {
    public static final String[] SKUS = {"pro_version"};
}
