package C;

import android.content.Context;

import java.util.List;

/**
 * A start-up initializer named in the provider meta-data: a() lists the initializer classes that
 * must run first, b() creates this component and returns its result.
 */
public interface a_2 {
    List a();

    Object b(Context context);
}
