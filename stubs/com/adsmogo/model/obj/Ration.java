// Stand-in for the AdsMogo mediation SDK (not part of this project): one network's slot in the
// mediation; key is the id the network gave the app (for AdCocoa, the platform id).
package com.adsmogo.model.obj;

public class Ration {
	public String key;
}
