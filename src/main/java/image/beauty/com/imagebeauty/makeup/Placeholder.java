/*
 * Declares an empty final class with no members.
 */
package image.beauty.com.imagebeauty.makeup;

public final class Placeholder {
}
