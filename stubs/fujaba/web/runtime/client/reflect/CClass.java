package fujaba.web.runtime.client.reflect;

/**
 * Stand-in for fujaba.web.runtime: describes a model class by its name.
 */
public class CClass
{
   private String name;

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }
}
