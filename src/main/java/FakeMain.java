/**
 * Entry point that only calls Main.main(), which launches the JavaFX application.
 */
public class FakeMain {

    public static void main(String[] args) {
        Main.main();
    }
}
