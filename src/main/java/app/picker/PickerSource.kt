/*
 * Three values naming a picker source: gallery, camera, or both.
 */
package app.picker

enum class PickerSource {
    GALLERY,
    CAMERA,
    BOTH
}
