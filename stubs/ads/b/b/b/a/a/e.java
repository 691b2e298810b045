// Stand-in for the ad library's (obfuscated) banner size class: ad services are not rebuilt here.
package b.b.b.a.a;

public class e {
    /** The banner size that MainActivity asks for. */
    public static final e l = new e();
}
