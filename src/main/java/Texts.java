/** Every text the game shows, by index. */
public final class Texts {
    /**
     * Indices run 0 to 102; any index the static block leaves out stays null.
     */
    public static final String[] strings = new String[103];

    static {
        strings[1] = "Back";
        strings[2] = "The night shift will not wait.";
        strings[4] = "PEPPER";
        strings[5] = "Ten layers high, and still warm.";
        strings[11] = "KITCHEN BREAK";
        strings[18] = "STAGE";
        strings[23] = "The top of the screen shows your score, the pepper left and the lives in reserve; the bottom shows the meal and the stage.";
        // Label of the left command on the title's opening sound dialog, as StartTest checks.
        strings[29] = "Select";
        strings[33] = "Order up! The plates are stacking.";
        // The About page must not show this entry's first twelve characters, "Kitchen Drop", as a
        // line of its own, which TextPageTest checks.
        strings[34] = "Kitchen Drop\nA kitchen caper for small screens.";
        strings[39] = "Press any key";
        strings[40] = "KITCHEN DROP";
        // The scores quoted here agree with the code: LevelTest expects 50 after one piece lands,
        // and World adds 500 when a falling piece squashes a monster. The closing break matches
        // SceneManager, which runs a cutscene after each odd level index when cutscenes are
        // enabled.
        strings[50] = "You are the cook of a very busy kitchen, and the ingredients are stuck on the shelves.\n\n"
                + "Walk along a shelf all the way across a piece of food and it drops to the shelf below. "
                + "When it lands on another piece, that one falls too. Drop every piece of a column down onto its plate "
                + "to finish the order and reach the next stage.\n\n"
                + "Kitchen pests roam the shelves and climb the ladders. If one of them catches you, you lose a life. "
                + "Drop a piece on a pest to flatten it for points, or stand a pest on a piece before it falls and it rides down with it.\n\n"
                + "A shake of pepper stuns every pest it touches for a short while, but the pot holds only a few shakes.\n\n"
                + "Scores: 50 for every piece that lands, 500 for every flattened pest.\n\n"
                + "After every second stage the kitchen takes a short break.";
        strings[53] = "Kitchen Drop: the long recipe.\n\n"
                + "Walk across each piece of food to drop it a shelf. Pieces knock down the pieces they land on. "
                + "Fill every plate to clear the stage.\n\n"
                + "Pests chase you; a touch costs a life. Flatten them under falling food or stun them with pepper. "
                + "Pests standing on a piece ride it down.\n\n"
                + "Some shelves carry falling crates and trays that sweep pests away; a crate can set a pest down on a lower shelf.\n\n"
                + "Scores: 50 a landing, 500 a flattened pest.\n\n"
                + "After every second stage the kitchen takes a short break.";
        strings[54] = "Made by";
        strings[57] = "Back to the line in a moment...";
        // TextPageTest expects this to be the last line of the About page.
        strings[63] = "Thanks for playing!";
        // The About page joins this word and the version number into one line ending in a full
        // stop, which TextPageTest looks for.
        strings[69] = "Version";
        strings[79] = "DEMO";
        strings[81] = "The pests are taking a nap.";
        // Shown under the title at index 96 when Controls is opened; TextPageTest expects its
        // first line to start with "Arrow keys". The * key is key code 42 there, and each press
        // moves the sound one step round the cycle named here.
        strings[82] = "Arrow keys or 2, 4, 6, 8: walk along the shelves and climb the ladders.\n\n"
                + "Fire or 5: throw a shake of pepper ahead of you.\n\n"
                + "*: sound - music, then music and effects, then silence.\n\n"
                + "Clear or the right soft key: back.";
        strings[83] = "PLAY";
        strings[90] = "Sound";
        strings[91] = "On";
        strings[92] = "Off";
        strings[93] = "Menu";
        strings[94] = "Play";
        strings[95] = "Help";
        strings[96] = "Controls";
        strings[97] = "About";
        strings[98] = "Exit";
        strings[99] = "Breakfast";
        strings[100] = "Lunch";
        strings[101] = "Dinner";
        strings[102] = "Continue";
    }
}
