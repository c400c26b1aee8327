/*
 * An empty class, so an instance carries no data beyond its type.
 */
package syvonor.imagedownloader.event;

public class ReloadEvent {

}
