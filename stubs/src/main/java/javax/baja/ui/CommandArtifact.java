// Stand-in for the host's javax.baja.ui.CommandArtifact: what a command leaves to undo; the
// console host keeps none.
package javax.baja.ui;

public interface CommandArtifact
{
}
