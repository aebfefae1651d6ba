/*
 * Turns a bit array into an Intent of body measurements. The bits become ten 7-bit Hamming
 * codewords, each corrected down to 4 data bits, and those 40 bits are sliced into weight, fat,
 * muscle, water and a unit flag, each with its codewords' error count. The decoder's error flag is
 * static and overwritten per call, so it is read right after each extractData.
 */
package com.beldalia.appsync;

import android.content.Intent;
import android.util.Log;

class fs003Interpreter extends BitInterpreter
{
	@Override
	protected Intent interpret( int[] result )
	{
		// Extract the Info and error count for each of the 
		// codewords.
		int[] CodeWords = new int[10];
		int[] Errors = new int[10];
		// An entry sets its bit only if it equals 1, with entries past the end read as 0; more
		// than 70 entries would overrun the ten-slot arrays.
		for ( int i = 0, j = 0; i < result.length; i += 7, j++ )
		{
			int codeword = 0;
			for ( int k = i; k < i + 7; k++ )
				codeword |= (( ( k < result.length ) ? ( result[k] == 1 ) : false ) ? 1 : 0) << (k-i);
			CodeWords[j] = HammingDecoder.extractData(codeword);
			Errors[j] = HammingDecoder.errorFoundInLastCorrection ? 1 : 0;
		}
		
		final Intent info = new Intent();

		// Check weight (first 3 codewords)
		int weight = CodeWords[0] << 8 | CodeWords[1] << 4 | CodeWords[2];
		// Drops the low bit of codeword 2, which fat uses: codewords 3, 2, 8 give 0x328=808, then
		// 404, so 40.4 kg.
		weight >>>= 1;

		// weight is in units of 100 grams
		float kilograms = weight * 1.f / 10;
		Log.i("AppSync", "Weight: " + kilograms);
		info.putExtra("WeightInKilograms", kilograms );
		// errors
		info.putExtra("WeightErrors", Errors[1] + Errors[2] + Errors[0]);
		
		// Check % fat
		int fat = CodeWords[2] << 12 | CodeWords[3] << 8 | CodeWords[4] << 4 | CodeWords[5];
		// Keeps bits 3 to 12, from the low bit of codeword 2 to the top bit of codeword 5; 225
		// gives 22.5, while all zeros or ones give -1.
		fat >>>= 3;
		fat &= 0x3ff;
		float percentFat = fat * 1.f / 10.f;
		if ( fat == 0x3ff || fat == 0 )
			percentFat = -1.f;
		Log.i("AppSync", "Fat: " + percentFat );
		info.putExtra("PercentBodyFat", percentFat );
		
		// Errors
		info.putExtra("BodyFatErrors", Errors[2] + Errors[3] + Errors[4] + Errors[5]);
		
		// Check % muscle
		int muscle = CodeWords[5] << 8 | CodeWords[6] << 4 | CodeWords[7];
		muscle >>>= 2;
		muscle &= 0x1ff;
		// Muscle takes the low three bits of codeword 5 through the top two of codeword 7; 300
		// gives 30.0 + 14.9 = 44.9.
		float percentMuscle = muscle * 1.f / 10.f + 14.9f;
		if ( muscle == 511 || muscle == 0 )
			percentMuscle = -1.f;
		Log.i("AppSync", "Muscle: " + percentMuscle );
		info.putExtra("PercentMuscle", percentMuscle );
		
		// Errors
		info.putExtra("MuscleErrors", Errors[5] + Errors[6] + Errors[7]);
		
		// Check % water
		int water = CodeWords[7] << 5 | (CodeWords[8] << 1 | CodeWords[9] >> 1 & 1);
		// Low two bits of codeword 7, all of codeword 8 and bit 1 of codeword 9, since >> binds
		// tighter than &; 80 gives 40 + 18 = 58.0.
		water &= 127;
		float percentWater = water * 1.f / 2.f + 18.f;
		if ( water == 127 || water == 0 )
			percentWater = -1.f;
		Log.i("AppSync", "Water: " + percentWater );
		info.putExtra("PercentWater", percentWater );

		// Errors
		info.putExtra("WaterErrors", Errors[7] + Errors[8] + Errors[9]);
		
		// Units
		int unit = CodeWords[9] & 0x0001;
		String[] units = { "lb", "kg" };
		Log.i("AppSync", "Mode: " + units[unit] );
		info.putExtra("Mode", units[unit] );
		
		// Errors
		info.putExtra("ModeErrors", Errors[9]);

		// check total
		int totalErrors = 0;
		for ( int i = 0; i < 10; i++ )
		{
			totalErrors += Errors[i];
		}
		if ( weight == 0 && fat == 0 && muscle == 0 )
			info.putExtra("Errors", 77 );
		else
			info.putExtra("Errors", totalErrors );
		
		return info;
	}
	
	
	private static final class HammingDecoder
	{
		public static boolean errorFoundInLastCorrection;
		
		/**
		 * Row i holds the positions p (at bit p-1) whose index has bit i set: 0x55 is positions
		 * 1,3,5,7, 0x66 is 2,3,6,7, 0x78 is 4 to 7.
		 */
		private static final int[] H = { 0x55, 0x66, 0x78 };
		
		// (7,4) Hamming code: the syndrome (H times the 7-bit code)
		// gives the position of a single erroneous bit, 0 meaning none.
		// After correction the 4 data bits are extracted.

		static final int[] extractionMatrix = new int[]{ 0x4, 0x10, 0x20, 0x40 };
		
		/**
		 * Data bits 0 to 3 are positions 3, 5, 6 and 7. For example 0x47 has syndrome 7, bit 6 is
		 * flipped back to give 0x07, and the data is 1.
		 */
		public static final int extractData( int codeWord )
		{
			return multiply( extractionMatrix, correctErrors(codeWord) );
		}
		
		private static final int correctErrors( int codeWord )
		{
			int syndrome = multiply(H, codeWord);
			int codeWordBitMap = 1 << ( syndrome - 1 );
			errorFoundInLastCorrection = syndrome != 0;
			return syndrome == 0 ? codeWord : codeWord ^ codeWordBitMap;
		}
		
		/**
		 * Each pass clears the lowest set bit, so the result is true for an odd number of set
		 * bits.
		 */
		private static final boolean parity( int arg )
		{
			boolean returnValue = false;
			while ( arg != 0 )
			{
			    returnValue = !returnValue;
			    arg = arg & ( arg - 1 );
			}
			return returnValue;
		}
		
		private static final int multiply( int[] matrix, int vector )
		{
			int result = 0;
			for ( int i = 0; i < matrix.length; i++ )
			{
				if ( parity( matrix[i] & vector ) )
					result |= ( 1 << i );
			}
			return result;
		}
	}
}
