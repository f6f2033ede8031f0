/*
 * Empty class with no fields or methods; each instance is just a distinct object.
 */
package com.velsarex.camera.main.e.lock;

public final class SyncLock {
}
