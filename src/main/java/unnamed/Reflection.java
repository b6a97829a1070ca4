package unnamed;

import java.lang.reflect.Method;

/**
 * Call methods via reflection
 */
public class Reflection
{
	private Reflection() {}

	@SuppressWarnings("unchecked")
	public static <ResultType> ResultType invokeMethod(final Object target, final String methodName, final Object ... args)
	{
		ResultType result = null;
		try
		{
			// Parameter types come from the runtime classes of the arguments. A subclass argument
			// therefore does not match a supertype parameter, and a null argument fails the whole
			// call.
			Class<?>[] argtypes = new Class<?>[args.length];
			for (int i = 0; i < args.length; i++)
			{
				argtypes[i] = toPrimitive(args[i].getClass());
			}

			//First, we need to get the method you want to look at with
			//getMethod(String name, Class[] parameterTypes)
			Method method = target.getClass().getMethod(methodName, argtypes);

			//making the method accessible
			method.setAccessible(true);

			//then we can call it with Method.invoke(Object methodInvokedOn, Object[] methodParameters)
			Object returnVal = method.invoke(target, args);

			// Null means a void method, a null result or any failure; callers cannot tell these
			// apart.
			if (returnVal != null)
			{
				result = (ResultType)returnVal;
			}

		}
		catch (Throwable e)
		{
			Logger.log(LogFlags.FLAG_WARNING, Reflection.class, new Object[]{"call() can't call method", e});
		}

		return result;
	}

	/**
	 * Helper method for {@link Class#getDeclaredMethods()}
	 * 
	 * @param instance instance of any object with {@link Object#getClass()}
	 *        method
	 * @return array of declared methods in instance
	 */
	public static Method[] getDeclaredMethods(final Object instance)
	{
		return instance.getClass().getDeclaredMethods();
	}

	/**
	 * Only Integer, Boolean and Long are mapped to primitives. A method taking a boxed Integer, or
	 * a primitive double, is never found.
	 */
	private static Class<?> toPrimitive(Class<?> clazz)
	{
		if (clazz == Integer.class)
			clazz = Integer.TYPE;
		else if (clazz == Boolean.class)
			clazz = Boolean.TYPE;
		else if (clazz == Long.class)
			clazz = Long.TYPE;
		return clazz;
	}
}
