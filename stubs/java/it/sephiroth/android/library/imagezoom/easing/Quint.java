/* Stand-in for imagezoom's easing.Quint, which the served imagezoom AAR lacks: the served easing library's Quint. */
package it.sephiroth.android.library.imagezoom.easing;

public class Quint extends it.sephiroth.android.library.easing.Quint {
}
