/* Stand-in for the Aviary SDK's native image engine's MoaActionList (not served by any registry here): the type only. */
package com.aviary.android.feather.headless.moa;

/**
 * A list of the engine's editing actions. There is no engine here; the app only declares one.
 */
public class MoaActionList {
}
