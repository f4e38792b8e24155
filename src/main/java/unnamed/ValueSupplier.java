package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies one of two values for a property getter, chosen by {@code kind}:
 * either a value computed from the getter or the getter itself, falling back
 * to a default getter when the property declares none.
 */
public final class ValueSupplier extends Lambda<Object> implements Function0<Object> {
    /**
 * 0 - computed value, any other value - the getter.
 */
    public final int kind;
    /**
 * The getter the value is obtained for.
 */
    public final PropertyGetter source;

    /**
 * @param source the getter the value is obtained for
 * @param kind 0 - computed value, any other value - the getter
 */
    public ValueSupplier(PropertyGetter source, int kind) {
        // A function of no arguments has arity 0.
        super(0);
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 takes the getter branch, so an unexpected kind still yields a
        // getter.
        switch(kind){
            case 0:
            {
                return AccessorCalls.create(source, true);
            }

            default:
            {
                GetterDescriptor getter = source.getProperty().getDescriptor().getGetter();
                // A descriptor without a getter of its own gets a default one, built with an empty
                // annotation set.
                return getter == null ? DefaultAccessors.createGetter(source.getProperty().getDescriptor(), AnnotationSets.EMPTY) : getter;
            }
        }
    }
}
