package fujaba.web.runtime.client;

/**
 * Stand-in for fujaba.web.runtime: told when remote changes were applied.
 */
public interface ChangesAppliedListener
{
   void changesApplied();
}
