package ka

/**
 * The type with only one value: the Unit object.
 */
public object Unit {
    /**
     * This always prints the fixed text kotlin.Unit, whatever the package.
     */
    override fun toString() = "kotlin.Unit"
}
