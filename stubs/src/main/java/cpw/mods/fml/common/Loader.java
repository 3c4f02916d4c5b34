// Stand-in for FML's Loader: loads a @Mod class as FML does and answers which mods are present.
package cpw.mods.fml.common;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLMissingMappingsEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.relauncher.Side;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Loader {
    private static final Set<String> PRESENT = new HashSet<String>();
    private static final List<Object> MODS = new ArrayList<Object>();
    private static String activeModId = "minecraft";

    public static boolean isModLoaded(String modId) {
        return PRESENT.contains(modId);
    }

    /** Marks another mod (CoFHCore, IC2, ...) as present for the mods loaded after this. */
    public static void setModPresent(String modId, boolean present) {
        if (present) PRESENT.add(modId);
        else PRESENT.remove(modId);
    }

    public static String activeModId() {
        return activeModId;
    }

    /** Runs registrations under another mod's id, as that mod's own loading would. */
    public static void runAs(String modId, Runnable work) {
        String previous = activeModId;
        activeModId = modId;
        try {
            work.run();
        } finally {
            activeModId = previous;
        }
    }

    /**
     * Creates the mod, fills its @Mod.Instance and @SidedProxy fields, then runs its pre-init and
     * init handlers.
     */
    public static <T> T load(Class<T> modClass, Side gameSide) throws ReflectiveOperationException {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " is not a @Mod class");
        T instance = modClass.getConstructor().newInstance();
        for (Field field : modClass.getDeclaredFields()) {
            field.setAccessible(true);
            Object target = Modifier.isStatic(field.getModifiers()) ? null : instance;
            if (field.isAnnotationPresent(Mod.Instance.class)) {
                field.set(target, instance);
            }
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy != null) {
                // Fills the field on the instance when it is not static; FML injects @SidedProxy
                // only into static fields.
                String name = gameSide == Side.CLIENT ? proxy.clientSide() : proxy.serverSide();
                field.set(target, Class.forName(name).getConstructor().newInstance());
            }
        }
        PRESENT.add(mod.modid());
        MODS.add(instance);
        // Only pre-init and init run here; FML also fires FMLPostInitializationEvent and its other
        // lifecycle events to each mod.
        post(instance, mod.modid(), new FMLPreInitializationEvent());
        post(instance, mod.modid(), new FMLInitializationEvent());
        return instance;
    }

    /**
     * What a save does on load: names it holds that nothing registered are handed to every mod's
     * missing-mapping handler, and each remapped name is pointed at its new block or item.
     */
    public static List<FMLMissingMappingsEvent.MissingMapping> loadSaveNames(GameRegistry.Type type, String... names)
            throws ReflectiveOperationException {
        List<FMLMissingMappingsEvent.MissingMapping> missing = new ArrayList<FMLMissingMappingsEvent.MissingMapping>();
        for (String name : names) {
            if (GameRegistry.find(type, name) == null) missing.add(new FMLMissingMappingsEvent.MissingMapping(type, name));
        }
        if (missing.isEmpty()) return missing;
        FMLMissingMappingsEvent event = new FMLMissingMappingsEvent(missing);
        // Every mod gets the whole list here; FML hands each mod only the names under its own id.
        for (Object instance : MODS) post(instance, instance.getClass().getAnnotation(Mod.class).modid(), event);
        for (FMLMissingMappingsEvent.MissingMapping mapping : missing) {
            if (mapping.getTarget() != null) GameRegistry.alias(type, mapping.name, mapping.getTarget());
        }
        return missing;
    }

    private static void post(Object instance, String modId, Object event) throws ReflectiveOperationException {
        for (Method method : instance.getClass().getDeclaredMethods()) {
            if (!method.isAnnotationPresent(Mod.EventHandler.class) || method.getParameterTypes().length != 1
                    || !method.getParameterTypes()[0].isInstance(event)) continue;
            String previous = activeModId;
            activeModId = modId;
            try {
                method.setAccessible(true);
                method.invoke(instance, event);
            } catch (InvocationTargetException failure) {
                if (failure.getCause() instanceof RuntimeException) throw (RuntimeException) failure.getCause();
                throw failure;
            } finally {
                activeModId = previous;
            }
        }
    }
}
