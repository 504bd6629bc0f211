package fujaba.web.runtime.client.reflect;

/**
 * Stand-in for fujaba.web.runtime: only named as a type.
 */
public class CCardinality
{
}
