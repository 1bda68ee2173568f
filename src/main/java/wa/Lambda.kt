package wa

import java.io.Serializable

public abstract class Lambda<out R>(private val arity: Int) : g_2<R>, Serializable {
    /**
     * The string form comes from r_2.e, not from the default object identity.
     */
    override fun toString(): String = r_2.e(this)
}
