package unnamed;

@LogCategory(value = 64)
public class ReflectionUtils {
    /**
     * Needs a public no-arg constructor. Returns null on any failure; no check is made that the
     * class extends cSuperClass.
     */
    public static <T> T instantiate(Class<T> cSuperClass, Class<?> cStoredClass) {
        T obj = null;

        try {
            obj = (T) cStoredClass.newInstance();
        } catch (Exception e) {
            Logger.log(LogFlags.FLAG_ERROR, ReflectionUtils.class, new Object[]{"${177}", cSuperClass, "${178}",
                    cStoredClass, "${179}", e});
        }

        return obj;
    }

    /**
     * Returns null when instantiation or the cast to Procedure fails.
     */
    public static Procedure instantiateFunction(Class<?> cFunction) {
        Procedure obj = null;

        try {
            obj = (Procedure) cFunction.newInstance();
        } catch (Exception e) {
            Logger.log(LogFlags.FLAG_ERROR, ReflectionUtils.class, new Object[]{"${180}", cFunction});
        }

        return obj;
    }

    /**
     * Returns null when the class cannot be found.
     */
    public static Class<?> loadClass(String className) {
        Class<?> obj = null;

        try {
            obj = Class.forName(className);

        } catch (Exception e) {
            Logger.log(LogFlags.FLAG_ERROR, ReflectionUtils.class, new Object[]{"${184}", className, "${185}", e});
        }

        return obj;
    }
}
