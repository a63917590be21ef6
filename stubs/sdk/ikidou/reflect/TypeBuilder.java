/*
 * Stand-in for TypeBuilder (ikidou.reflect, not on Maven Central): the members the app calls,
 * handing on to Gson's TypeToken for the parameterized type.
 */
package ikidou.reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TypeBuilder {
    private final Class<?> raw;
    private final List<Type> params = new ArrayList<>();

    private TypeBuilder(Class<?> raw) {
        this.raw = raw;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw);
    }

    public TypeBuilder addTypeParam(Class<?> param) {
        params.add(param);
        return this;
    }

    public Type build() {
        return TypeToken.getParameterized(raw, params.toArray(new Type[0])).getType();
    }
}
