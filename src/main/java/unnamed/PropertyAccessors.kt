/*
 * Builds reflective Callers for a named property. A getter call prefers a zero-argument get method
 * that the owner class declares and falls back to reading the backing field, while a setter call
 * writes the field directly. Property finds the field and PropertyDescriptor finds the method,
 * both by reflection on each access, so AccessorCalls.create resolves them once and the returned
 * Caller reuses them.
 */
package unnamed

/** A property of a class: its backing field, and a get<Name>() method when the class has one. */
class Property(val owner: Class<*>, val name: String) {
    /**
     * A new PropertyDescriptor is made on every read of this property.
     */
    val descriptor: PropertyDescriptor get() = PropertyDescriptor(this)

    /** The backing field, made readable and writable. */
    val field: java.lang.reflect.Field get() = owner.getDeclaredField(name).apply { isAccessible = true }
}

/**
 * For a property named title, the method looked for is getTitle with no parameters; only methods
 * declared on owner itself are seen, and the first match wins.
 */
class PropertyDescriptor(val property: Property) {
    /** The class's own getter; null when it declares none. */
    val getter: GetterDescriptor?
        get() = property.owner.declaredMethods
            .firstOrNull { it.parameterCount == 0 && it.name == "get" + property.name.replaceFirstChar(Char::uppercase) }
            ?.let { method -> GetterDescriptor { receiver -> method.invoke(receiver) } }
}

fun interface GetterDescriptor {
    fun get(receiver: Any): Any?
}

object AnnotationSets {
    @JvmField
    val EMPTY: List<Annotation> = emptyList()
}

object DefaultAccessors {
    /** A getter that reads the property's field. */
    @JvmStatic
    fun createGetter(descriptor: PropertyDescriptor, annotations: List<Annotation>): GetterDescriptor {
        val field = descriptor.property.field
        // The field is resolved once here; each call then reads its current value from the
        // receiver.
        return GetterDescriptor { receiver -> field.get(receiver) }
    }
}

open class PropertyAccessor(val property: Property)

class PropertyGetter(property: Property) : PropertyAccessor(property)

/** Calls an accessor: a getter with the receiver, a setter with the receiver and the new value. */
fun interface Caller {
    fun call(vararg args: Any?): Any?
}

object AccessorCalls {
    @JvmStatic
    fun create(accessor: PropertyAccessor, isGetter: Boolean): Caller {
        val descriptor = accessor.property.descriptor
        // A setter Caller uses args[0] as the receiver and args[1] as the new value, and returns
        // no value of its own.
        if (!isGetter) {
            val field = descriptor.property.field
            return Caller { args -> field.set(args[0], args[1]) }
        }
        // The method lookup happens once, when the Caller is made, not on each call.
        val getter = descriptor.getter ?: DefaultAccessors.createGetter(descriptor, AnnotationSets.EMPTY)
        // A null receiver fails here with a NullPointerException from the !! check.
        return Caller { args -> getter.get(args[0]!!) }
    }
}
