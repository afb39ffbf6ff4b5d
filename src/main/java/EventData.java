/** Data of a short event; no event carries any yet. */
public final class EventData {
}
