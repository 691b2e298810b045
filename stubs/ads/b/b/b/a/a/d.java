// Stand-in for the ad library's (obfuscated) load request and its builder: ad services are not
// rebuilt here, so the request carries nothing.
package b.b.b.a.a;

public class d {
    public d(a_2 builder, Object extra) {
    }

    /** The request builder. */
    public static class a_2 {
    }
}
