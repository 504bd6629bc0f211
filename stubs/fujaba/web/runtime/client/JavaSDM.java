package fujaba.web.runtime.client;

/**
 * Stand-in for fujaba.web.runtime: helpers of generated pattern code.
 */
public class JavaSDM
{
   public static void ensure(boolean condition)
   {
      if (!condition)
      {
         throw new JavaSDMException();
      }
   }

   public static boolean stringEquals(String a, String b)
   {
      return a == null ? b == null : a.equals(b);
   }
}
