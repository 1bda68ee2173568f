package wa

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase as g_2
import kotlin.jvm.internal.Reflection as r_2

public abstract class Lambda<out R>(override val arity: Int) : g_2<R>, Serializable {
    /**
     * The string form comes from r_2.renderLambdaToString, not from the default object identity.
     */
    override fun toString(): String = r_2.renderLambdaToString(this)
}
