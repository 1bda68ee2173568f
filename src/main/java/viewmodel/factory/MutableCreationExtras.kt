package viewmodel.factory

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyExtras): CreationExtras() {
    init {
        // Starts with every entry from initialExtras.
        asMap().putAll(initialExtras.asMap())
    }

    /**
     * Setting an existing key overwrites its value.
     */
    fun <T> set(key: CreationExtras.ExtrasKey<T>, value: T) {
        asMap()[key] = value
    }
}
