package ZallaTia.Common.Bitmap;

import ZallaTia.Common.Logger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Klasa do zmiany rozmiaru istniejącej bitmapy lub bitmapy z pliku.
 */
public class BitmapResizer {

	/**
	 * Tworzy zeskalowaną bitmapę z pliku
	 * 
	 * @param imagePath Ścieżka do pliku
	 * @param maxSize Docelowy maksymalny rozmiar obrazu (w pikselach)
	 * @return Zeskalowany obraz
	 */	
	public static Bitmap resize(String imagePath, int maxSize){
		// Reading bounds only gives the size without allocating pixels. For an unreadable file the
		// sizes are negative, so the full decode below is attempted and returns null.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);		
		return resize(imagePath, options.outWidth, options.outHeight, maxSize);
	}
	
	/**
	 * Tworzy zeskalowaną bitmapę z pliku.
	 * Aby zmniejszyć zużycie pamięci, bitmapa jest wczytywana z próbkowaniem
	 * (potęga dwójki najbliższa skali), a następnie skalowana do rozmiaru docelowego.
	 * 
	 * @param imagePath Ścieżka do pliku
	 * @param origWidth Szerokość oryginalnej bitmapy
	 * @param origHeight Wysokość oryginalnej bitmapy 
	 * @param maxSize Docelowy maksymalny rozmiar obrazu (w pikselach)
	 * @return Zeskalowany obraz
	 */
	private static Bitmap resize(String imagePath, int origWidth, int origHeight, int maxSize){
		long freeMem = Runtime.getRuntime().freeMemory();
		Logger.logMessage(Logger.LogType.Debug, String.format("Dostępny rozmiar pamięci: %d kb", freeMem / 1024));		
		Logger.logMessage(Logger.LogType.Debug, String.format("Rozmiar obrazka w postaci bitmapy: %d kb", (origWidth * origHeight * 3) / 1024L));
		
		// Only the longer side is limited, and the aspect ratio is kept.
		float maxDimension = Math.max(origWidth, origHeight);
		
		// Inicjalnie ustawiamy docelową wartość na null
		Bitmap retVal = null;
		
		if (maxDimension > 0) {
			float scale = maxSize / maxDimension;
			// Images already within maxSize skip to the unscaled decode below.
			if(scale < 1){
				// Docelowy rozmiar
				int scaledWidth = Math.round(origWidth * scale);
				int scaledHeight = Math.round(origHeight * scale);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				
				int sampledWidth = scaledWidth;
				int sampledHeight = scaledHeight;
				
				if(scale < 1){
					// Power of two nearest to 1/scale on a log scale: scale 0.25 gives a log ratio
					// of 2 and a sample size of 4, so a 4000-pixel side decodes at 1000.
					int sampleSize = (int)Math.pow(2, Math.round(Math.log(scale) / Math.log(0.5)));
					options.inSampleSize = sampleSize;
					sampledWidth = scaledWidth / sampleSize;
					sampledHeight = scaledHeight / sampleSize;
				}
				
				long approxOrigMemory = sampledWidth * sampledHeight * 3;
				Logger.logMessage(Logger.LogType.Debug, String.format("Rozmiar obrazka do przeskalowania w postaci bitmapy: %d kb", approxOrigMemory / 1024));			
				
				// origBitmap - wstępnie zmniejszona bitmapa wczytana z pliku
				Bitmap origBitmap = BitmapFactory.decodeFile(imagePath, options);				
				// The sampled bitmap is only an intermediate; it is released once the final size
				// is made.
				retVal = Bitmap.createScaledBitmap(origBitmap, scaledWidth, scaledHeight, true);
				if (retVal != origBitmap) {
					origBitmap.recycle();
				}
			}
		}
		
		// Brak skalowania - wczytanie obrazu bez zmiany rozmiaru
		if (retVal == null) {
			retVal = BitmapFactory.decodeFile(imagePath);
		}
		
		return retVal;
	}
	
	/**
	 * Zmniejsza istniejącą bitmapę do podanego rozmiaru. Jeśli rozmiar docelowy nie jest mniejszy,
	 * zwracana jest oryginalna bitmapa.
	 * 
	 * @param origBitmap Oryginalna bitmapa, która ma być przeskalowana
	 * @param maxSize Docelowy maksymalny rozmiar obrazu (w pikselach)
	 * @return Zwraca tę samą bitmapę (albo nową zeskalowaną, jeśli zaszła taka potrzeba)
	 */
	public static Bitmap resize(Bitmap origBitmap, int maxSize){		
		// Returns the same instance when no shrinking is needed. Otherwise it returns a new
		// bitmap, and origBitmap is left to the caller.
		Bitmap retVal = null;
				
		int origWidth = origBitmap.getWidth();
		int origHeight = origBitmap.getHeight();
		
		float scale = maxSize / (float)Math.max(origWidth, origHeight);
		
		// Zmniejsz obraz tylko gdy trzeba
		if (scale < 1){
			// Docelowy rozmiar
			int scaledWidth = (int)Math.round(origWidth * scale);
			int scaledHeight = (int)Math.round(origHeight * scale);
			
			retVal = Bitmap.createScaledBitmap(origBitmap, scaledWidth, scaledHeight, true);
		} else {
			retVal = origBitmap;			
		}
		
		return retVal;
	}
}
