package utility;

public class Utility {



	private Utility() {
	}

	// returns logarithmos k sti vasi 2
	public static double log2(int k) {
		// For example, log2(8) is 3.0.
		return (Math.log(k)) / (Math.log(2));
	}

	// dimioyrgei ena string me tous prwtous k arithmous
	public static String getOrderingForKVariables(int k) {
		String ordering = "";
		for (int i = 1; i <= k; i++) {
			// k=3 gives "123". k below 1 gives an empty string.
			ordering += i;
		}
		return ordering;
	}

}
