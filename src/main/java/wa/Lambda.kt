package wa

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class Lambda<out R>(override val arity: Int) : FunctionBase<R>, Serializable {
    /**
     * The string form comes from Reflection.renderLambdaToString, not from the default object identity.
     */
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
