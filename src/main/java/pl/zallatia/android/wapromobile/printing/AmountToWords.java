/*
 * Spells a złoty amount out in Polish words. ToWords splits the amount with myModf, cuts the whole
 * part into billions, millions, thousands and units, spells each group with rzad and picks the
 * noun form for it with odmiana; grosze are spelled the same way or shown as digits over 100. All
 * of them read the word tables that initPL fills from the constructor.
 */
package pl.zallatia.android.wapromobile.printing;

import java.util.Vector;

import pl.zallatia.android.wapromobile.SysUtils;

public class AmountToWords {

    public AmountToWords() {
        initPL();
    }

    // Inicjalizacja polska
    
    void initPL() {
    	// Every word ends with a space, so joined pieces come out spaced, with a trailing space at
    	// the end.
    	zero = "zero ";
        
        // Index 0 is empty so a zero digit adds nothing; indices 10 to 19 hold the teens, which
        // rzad looks up whole.
        jednosci = new Vector<String>();
        jednosci.add("");
        jednosci.add("jeden ");
        jednosci.add("dwa ");
        jednosci.add("trzy ");
        jednosci.add("cztery ");
        jednosci.add("pięć ");
        jednosci.add("sześć ");
        jednosci.add("siedem ");
        jednosci.add("osiem ");
        jednosci.add("dziewięć ");
        jednosci.add("dziesięć ");
        jednosci.add("jedenaście ");
        jednosci.add("dwanaście ");
        jednosci.add("trzynaście ");
        jednosci.add("czternaście ");
        jednosci.add("piętnaście ");
        jednosci.add("szesnaście ");
        jednosci.add("siedemnaście ");
        jednosci.add("osiemnaście ");
        jednosci.add("dziewiętnaście ");
        
        dziesiatki = new Vector<String>();
        dziesiatki.add("");
        dziesiatki.add("");
        dziesiatki.add("dwadzieścia ");
        dziesiatki.add("trzydzieści ");
        dziesiatki.add("czterdzieści ");
        dziesiatki.add("pięćdziesiąt ");
        dziesiatki.add("sześćdziesiąt ");
        dziesiatki.add("siedemdziesiąt ");
        dziesiatki.add("osiemdziesiąt ");
        dziesiatki.add("dziewięćdziesiąt ");
        
        setki = new Vector<String>();
        setki.add("");
        setki.add("sto ");
        setki.add("dwieście ");
        setki.add("trzysta ");
        setki.add("czterysta ");
        setki.add("pięćset ");
        setki.add("sześćset ");
        setki.add("siedemset ");
        setki.add("osiemset ");
        setki.add("dziewięćset ");
        
        // Three-form tables indexed by odmiana: 0 for one, 1 for the 2-4 form, 2 for the plural.
        tysiace = new Vector<String>();
        tysiace.add("tysiąc ");
        tysiace.add("tysiące ");
        tysiace.add("tysięcy ");
        
        miliony = new Vector<String>();
        miliony.add("milion ");
        miliony.add("miliony ");
        miliony.add("milionów ");
        
        miliardy = new Vector<String>();
        miliardy.add("miliard ");
        miliardy.add("miliardy ");
        miliardy.add("miliardów ");
        
        waluta = new Vector<String>();
        waluta.add("złoty ");
        waluta.add("złote ");
        waluta.add("złotych ");
        
        walutaGrosze = new Vector<String>();
        walutaGrosze.add("grosz ");
        walutaGrosze.add("grosze ");
        walutaGrosze.add("groszy ");
        
    }
    
    /**
     * For 347: rza 347, rzb 47, rzc 7, giving setki[3] + dziesiatki[4] + jednosci[7]; 215 takes
     * the teen 15 directly. The word zero is printed only when liczbaCalosci, the total of all
     * groups, is zero.
     */
    private String rzad(int liczba, int liczbaCalosci) {
        String ret = "";
        
        if(liczbaCalosci == 0) {
        	return zero;
        }
        
        int rza = liczba % 1000;
        int rzb = rza % 100;
        int rzc = rzb % 10;
        ret = setki.elementAt((rza - rzb) / 100);
        if(rzb > 19) {
            ret = ret + dziesiatki.elementAt((rzb - rzc) / 10) + jednosci.elementAt(rzc);
        }
        else {
            ret = ret+jednosci.elementAt(rzb);
        }
        
        return ret;
    }

    // 0 - forma pochodzaca od 1, 1 - forma pochodzaca od 2, 3 lub 4, 2 - forma mnoga
    
    private int odmiana(int liczba) {
        // 1 gives 0; 12 or 21 fall in 5..21 and give 2; 22 gives 1 from its last digit; 25, 101
        // and 0 give 2.
        if(liczba == 1) {
            return 0;
        }
        int c = liczba % 100;
        if(c > 4 && c < 22) {
            return 2;
        }
        c = liczba % 10;
        if(c < 2 || c > 4) {
            return 2;
        }
        
        return 1;
    }
    
    public String ToWords(double n, boolean printAsWords) {
        String ret = new String("");
        double [] ary = new double[2];
        double wholeNum, fractionNum;
        ary = myModf(n);
        wholeNum = ary[0];
        fractionNum = ary[1];

        int liczba = (int) wholeNum;
        // Grosze z czesci ulamkowej
        int grosze = (int) SysUtils.zaokr(fractionNum * 100,4) ;
        // For 2 500 300: calosc 300, tys 500, and mln (2 500 300 - 300 - 500) / 1 000 000 = 2, the
        // integer division dropping the rest.
        int calosc = (liczba) % 1000;
        int tys = (liczba % 1000000 - calosc) / 1000;
        int mln = (liczba % 1000000000 - calosc - tys) / 1000000;
        int mrd = (liczba) / 1000000000;
        
        // Only non-zero higher groups are written, so 1000 gives 'jeden tysiąc ' then an empty
        // unit group and 'złotych ', since odmiana(0) is 2.
        if(mrd > 0) {
            ret = ret + rzad(mrd,calosc+tys+mln+mrd) + miliardy.elementAt(odmiana(mrd));
        }
        
        if(mln > 0) {
            ret = ret + rzad(mln,calosc+tys+mln+mrd) + miliony.elementAt(odmiana(mln));
        }
        
        if(tys > 0) {
            ret = ret + rzad(tys,calosc+tys+mln+mrd) + tysiace.elementAt(odmiana(tys));
        }
        
        ret = ret + rzad(calosc,tys+calosc+mln+mrd) + waluta.elementAt(odmiana(calosc));
        
        if(printAsWords){
        	// Passing grosze as its own total makes zero grosze read 'zero groszy'.
        	ret = ret + rzad(grosze,grosze) + walutaGrosze.elementAt(odmiana(grosze));
        }
        else{
        	ret = ret + String.format("%d/100", grosze);
        }
        return ret;
    }
    
    /**
     * The int cast truncates toward zero; 12.75 splits into 12 and about 0.75, as double
     * subtraction may be inexact.
     */
    private double[] myModf(double val) {
        
        int wholeNumber = (int) val;
        double fraction = val - wholeNumber;
        double[] result = { wholeNumber, fraction };
        
        return result;
    }

	private Vector<String> miliardy;
	private Vector<String> miliony;
	private Vector<String> tysiace;
	private Vector<String> setki;
	private Vector<String> dziesiatki;
	private Vector<String> jednosci;
	private Vector<String> waluta;
	private Vector<String> walutaGrosze;
	private String zero;
}
