/*
 * Empty abstract base class that declares no fields, constructors or methods.
 */
package com.velsarex.camera.main.e.zip;

public abstract class VisionBase {
}
