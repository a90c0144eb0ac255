/* Stand-in for imagezoom's easing.Linear, which the served imagezoom AAR lacks: the served easing library's Linear. */
package it.sephiroth.android.library.imagezoom.easing;

public class Linear extends it.sephiroth.android.library.easing.Linear {
}
