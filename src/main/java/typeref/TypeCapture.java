/*
 * Records a generic type at runtime with Gson's type helpers, keeping the canonical type, its raw
 * class and a cached hash. Use either an anonymous subclass such as new
 * TypeCapture<List<String>>(){} or the constructor that takes a Type.
 */
package typeref;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeCapture<T> {
    public final int hash;
    public final Class<? super T> rawType;
    public final Type type;

    public TypeCapture() {
        // Reads the type argument from the subclass's generic superclass, so the no-argument
        // constructor only works through a parameterized subclass.
        Type superClass = getClass().getGenericSuperclass();
        // A raw subclass has a plain Class superclass with no argument to read, so it is rejected.
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        this.type = $Gson$Types.canonicalize(((ParameterizedType) superClass).getActualTypeArguments()[0]);
        // For List<String> the raw type is List.
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        // Two captures are equal when their canonical types match, whatever their subclasses are.
        if (obj instanceof TypeCapture) {
            Type otherType = ((TypeCapture) obj).type;
            if ($Gson$Types.equals(this.type, otherType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    public TypeCapture(Type type) {
        // A null type is rejected here rather than later inside canonicalize.
        Objects.requireNonNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }
}
