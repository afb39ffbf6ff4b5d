/** Told which entry of which MenuBar dialog was chosen. */
public interface MenuListener {
    void onSelect(int menuId, int selectionIndex);
}
