// Stand-in image host for Glide 4.12: maps the app's unreachable image URLs
// (http://assets.example/... and http://images.example/...) to bundled mipmap resources.
package imagehost;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

@SuppressWarnings("deprecation")
public class ImageHostGlideModule implements GlideModule {
    static final String[] PREFIXES = {"http://assets.example/", "http://images.example/"};

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        registry.prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multi) {
                return new HostLoader(app, multi.build(Integer.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        });
    }

    static class HostLoader implements ModelLoader<String, InputStream> {
        private final Context context;
        private final ModelLoader<Integer, InputStream> resourceLoader;

        HostLoader(Context context, ModelLoader<Integer, InputStream> resourceLoader) {
            this.context = context;
            this.resourceLoader = resourceLoader;
        }

        @Override
        public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
            String name = model;
            int q = name.indexOf('?');
            if (q >= 0) {
                name = name.substring(0, q);
            }
            name = name.substring(name.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            int id = name.isEmpty() ? 0
                    : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            return id == 0 ? null : resourceLoader.buildLoadData(id, width, height, options);
        }

        @Override
        public boolean handles(String model) {
            for (String p : PREFIXES) {
                if (model.startsWith(p)) {
                    return true;
                }
            }
            return false;
        }
    }
}
