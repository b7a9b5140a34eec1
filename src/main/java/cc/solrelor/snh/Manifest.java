/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package cc.solrelor.snh;

public final class Manifest {
  public static final class permission {
    /**
     * The name is prefixed with this package.
     */
    public static final String JPUSH_MESSAGE="cc.solrelor.snh.permission.JPUSH_MESSAGE";
  }
}
