// Stand-in for the host's javax.baja.sys.BObject: the common base of the host's objects, here the
// value that a field editor loads and saves and what an ord resolves to.
package javax.baja.sys;

public class BObject
{
}
