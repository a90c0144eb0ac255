/* Stand-in for the Aviary SDK's IAviaryController (not served by any registry here): the type only. */
package com.aviary.android.feather.library.services;

/**
 * The editor that owns the services; its services are built with it.
 */
public interface IAviaryController {
}
