/*
 * Holds two kinds of shared static data: int arrays whose elements are large integer ids, and int
 * constants that are zero-based positions into such arrays. A caller reads an id by pairing a
 * position with the array it belongs to; for example, STYLEABLE_1[13] yields 2130903594. Nothing
 * in the class ties a given ATTR constant to a given array, so each pairing exists only where the
 * two are used together. The class has no methods, constructor or instance state, and because it
 * is abstract it cannot be created with new, so its members are reached through the class name.
 */
package app.resources;

/**
 * Attribute id arrays of styleable resources, followed by the positions of
 * single attributes within those arrays.
 */
public abstract class AttributeIdTable {

	/**
	 * Each ATTR constant is a static final int set from a literal, which makes it a compile-time
	 * constant: the Java compiler copies the number into every class that names it. If a value
	 * here changes, classes compiled against the old value keep the old number until they are
	 * recompiled themselves, so a changed position must be rebuilt together with its users. Values
	 * run from 0 up to 73 and are not in declaration order, so the number in a constant's name
	 * says nothing about the position it holds.
	 */
	public final static int ATTR_1 = 15;
	/**
	 * A position is valid only for an array with more elements than its value. ATTR_2 holds 37, so
	 * it needs an array of at least 38 entries. STYLEABLE_19, with 127 entries, accepts it.
	 * STYLEABLE_1 has 29 entries (positions 0 to 28), so reading index 37 from it would throw
	 * ArrayIndexOutOfBoundsException. Comparing the target array's length with a constant is a
	 * quick way to check a pairing after either side changes.
	 */
	public final static int ATTR_2 = 37;
	public final static int ATTR_3 = 11;
	public final static int ATTR_4 = 3;
	public final static int ATTR_5 = 13;
	public final static int ATTR_6 = 21;
	/**
	 * ATTR_7, ATTR_11 and ATTR_18 all hold 0, as do many later constants, because position 0
	 * recurs across arrays and always means the first element. The type is a plain int, so the
	 * compiler accepts any of these with any array. Applied to STYLEABLE_1, position 0 reads
	 * 2130903112; applied to STYLEABLE_2, it reads 16842931. Only an empty array rejects it, and
	 * that rejection happens at run time, not at compile time.
	 */
	public final static int ATTR_7 = 0;
	public final static int ATTR_8 = 16;
	public final static int ATTR_9 = 39;
	public final static int ATTR_10 = 12;
	public final static int ATTR_11 = 0;
	public final static int ATTR_12 = 4;
	public final static int ATTR_13 = 14;
	public final static int ATTR_14 = 22;
	public final static int ATTR_15 = 1;
	public final static int ATTR_16 = 17;
	public final static int ATTR_17 = 40;
	public final static int ATTR_18 = 0;
	public final static int ATTR_19 = 13;
	public final static int ATTR_20 = 1;
	public final static int ATTR_21 = 5;
	public final static int ATTR_22 = 15;
	public final static int ATTR_23 = 23;
	public final static int ATTR_24 = 2;
	public final static int ATTR_25 = 18;
	public final static int ATTR_26 = 41;
	public final static int ATTR_27 = 1;
	public final static int ATTR_28 = 14;
	public final static int ATTR_29 = 6;
	public final static int ATTR_30 = 16;
	public final static int ATTR_31 = 24;
	public final static int ATTR_32 = 19;
	public final static int ATTR_33 = 15;
	public final static int ATTR_34 = 7;
	public final static int ATTR_35 = 17;
	public final static int ATTR_36 = 25;
	public final static int ATTR_37 = 20;
	public final static int ATTR_38 = 16;
	public final static int ATTR_39 = 0;
	public final static int ATTR_40 = 8;
	public final static int ATTR_41 = 18;
	public final static int ATTR_42 = 26;
	public final static int ATTR_43 = 0;
	public final static int ATTR_44 = 21;
	public final static int ATTR_45 = 0;
	public final static int ATTR_46 = 19;
	public final static int ATTR_47 = 1;
	public final static int ATTR_48 = 9;
	public final static int ATTR_49 = 19;
	public final static int ATTR_50 = 27;
	public final static int ATTR_51 = 1;
	public final static int ATTR_52 = 23;
	public final static int ATTR_53 = 0;
	public final static int ATTR_54 = 20;
	public final static int ATTR_55 = 2;
	public final static int ATTR_56 = 20;
	public final static int ATTR_57 = 28;
	public final static int ATTR_58 = 2;
	public final static int ATTR_59 = 1;
	public final static int ATTR_60 = 21;
	public final static int ATTR_61 = 21;
	public final static int ATTR_62 = 29;
	public final static int ATTR_63 = 3;
	public final static int ATTR_64 = 0;
	public final static int ATTR_65 = 2;
	public final static int ATTR_66 = 22;
	public final static int ATTR_67 = 30;
	public final static int ATTR_68 = 4;
	public final static int ATTR_69 = 0;
	public final static int ATTR_70 = 0;
	public final static int ATTR_71 = 1;
	public final static int ATTR_72 = 3;
	public final static int ATTR_73 = 23;
	public final static int ATTR_74 = 31;
	public final static int ATTR_75 = 5;
	public final static int ATTR_76 = 1;
	public final static int ATTR_77 = 0;
	public final static int ATTR_78 = 1;
	public final static int ATTR_79 = 2;
	public final static int ATTR_80 = 4;
	public final static int ATTR_81 = 24;
	public final static int ATTR_82 = 32;
	public final static int ATTR_83 = 6;
	public final static int ATTR_84 = 0;
	public final static int ATTR_85 = 2;
	public final static int ATTR_86 = 1;
	public final static int ATTR_87 = 2;
	public final static int ATTR_88 = 5;
	public final static int ATTR_89 = 25;
	public final static int ATTR_90 = 33;
	public final static int ATTR_91 = 7;
	public final static int ATTR_92 = 2;
	public final static int ATTR_93 = 3;
	public final static int ATTR_94 = 6;
	public final static int ATTR_95 = 26;
	public final static int ATTR_96 = 34;
	public final static int ATTR_97 = 8;
	public final static int ATTR_98 = 0;
	public final static int ATTR_99 = 0;
	/**
	 * ATTR_100 holds 35, and ATTR_350 holds 35 as well. Equal values cannot both serve as case
	 * labels in one switch, because Java rejects duplicate case constants at compile time. Code
	 * that branches on these positions has to branch on the array being read, or use if chains,
	 * whenever two constants collide.
	 */
	public final static int ATTR_100 = 35;
	public final static int ATTR_101 = 9;
	public final static int ATTR_102 = 0;
	public final static int ATTR_103 = 1;
	public final static int ATTR_104 = 1;
	public final static int ATTR_105 = 1;
	public final static int ATTR_106 = 0;
	public final static int ATTR_107 = 36;
	public final static int ATTR_108 = 10;
	public final static int ATTR_109 = 1;
	public final static int ATTR_110 = 2;
	public final static int ATTR_111 = 2;
	public final static int ATTR_112 = 2;
	public final static int ATTR_113 = 1;
	public final static int ATTR_114 = 37;
	public final static int ATTR_115 = 11;
	public final static int ATTR_116 = 2;
	public final static int ATTR_117 = 3;
	public final static int ATTR_118 = 3;
	public final static int ATTR_119 = 3;
	public final static int ATTR_120 = 0;
	public final static int ATTR_121 = 2;
	public final static int ATTR_122 = 38;
	public final static int ATTR_123 = 12;
	public final static int ATTR_124 = 3;
	public final static int ATTR_125 = 4;
	public final static int ATTR_126 = 4;
	public final static int ATTR_127 = 4;
	public final static int ATTR_128 = 1;
	public final static int ATTR_129 = 3;
	public final static int ATTR_130 = 39;
	public final static int ATTR_131 = 13;
	public final static int ATTR_132 = 4;
	public final static int ATTR_133 = 5;
	public final static int ATTR_134 = 5;
	public final static int ATTR_135 = 2;
	public final static int ATTR_136 = 4;
	public final static int ATTR_137 = 40;
	public final static int ATTR_138 = 14;
	public final static int ATTR_139 = 5;
	public final static int ATTR_140 = 6;
	public final static int ATTR_141 = 7;
	public final static int ATTR_142 = 3;
	public final static int ATTR_143 = 5;
	public final static int ATTR_144 = 41;
	public final static int ATTR_145 = 15;
	public final static int ATTR_146 = 6;
	public final static int ATTR_147 = 7;
	public final static int ATTR_148 = 8;
	public final static int ATTR_149 = 4;
	public final static int ATTR_150 = 6;
	public final static int ATTR_151 = 42;
	public final static int ATTR_152 = 16;
	public final static int ATTR_153 = 7;
	public final static int ATTR_154 = 8;
	public final static int ATTR_155 = 9;
	public final static int ATTR_156 = 5;
	public final static int ATTR_157 = 7;
	public final static int ATTR_158 = 43;
	public final static int ATTR_159 = 17;
	public final static int ATTR_160 = 8;
	public final static int ATTR_161 = 9;
	public final static int ATTR_162 = 10;
	public final static int ATTR_163 = 6;
	public final static int ATTR_164 = 8;
	public final static int ATTR_165 = 44;
	public final static int ATTR_166 = 18;
	public final static int ATTR_167 = 9;
	public final static int ATTR_168 = 10;
	public final static int ATTR_169 = 7;
	public final static int ATTR_170 = 9;
	public final static int ATTR_171 = 45;
	public final static int ATTR_172 = 19;
	public final static int ATTR_173 = 10;
	public final static int ATTR_174 = 11;
	public final static int ATTR_175 = 0;
	public final static int ATTR_176 = 8;
	public final static int ATTR_177 = 10;
	public final static int ATTR_178 = 46;
	public final static int ATTR_179 = 20;
	public final static int ATTR_180 = 11;
	public final static int ATTR_181 = 12;
	public final static int ATTR_182 = 1;
	public final static int ATTR_183 = 9;
	public final static int ATTR_184 = 12;
	public final static int ATTR_185 = 47;
	public final static int ATTR_186 = 21;
	public final static int ATTR_187 = 12;
	public final static int ATTR_188 = 13;
	public final static int ATTR_189 = 2;
	public final static int ATTR_190 = 14;
	public final static int ATTR_191 = 48;
	public final static int ATTR_192 = 22;
	public final static int ATTR_193 = 13;
	public final static int ATTR_194 = 14;
	public final static int ATTR_195 = 3;
	public final static int ATTR_196 = 49;
	public final static int ATTR_197 = 23;
	public final static int ATTR_198 = 14;
	public final static int ATTR_199 = 15;
	public final static int ATTR_200 = 4;
	public final static int ATTR_201 = 0;
	public final static int ATTR_202 = 50;
	public final static int ATTR_203 = 24;
	public final static int ATTR_204 = 15;
	public final static int ATTR_205 = 16;
	public final static int ATTR_206 = 5;
	public final static int ATTR_207 = 51;
	public final static int ATTR_208 = 25;
	public final static int ATTR_209 = 16;
	public final static int ATTR_210 = 17;
	public final static int ATTR_211 = 6;
	public final static int ATTR_212 = 0;
	public final static int ATTR_213 = 52;
	public final static int ATTR_214 = 26;
	public final static int ATTR_215 = 17;
	public final static int ATTR_216 = 18;
	public final static int ATTR_217 = 7;
	public final static int ATTR_218 = 1;
	public final static int ATTR_219 = 53;
	public final static int ATTR_220 = 18;
	public final static int ATTR_221 = 19;
	public final static int ATTR_222 = 0;
	public final static int ATTR_223 = 8;
	public final static int ATTR_224 = 2;
	public final static int ATTR_225 = 54;
	public final static int ATTR_226 = 19;
	public final static int ATTR_227 = 20;
	public final static int ATTR_228 = 1;
	public final static int ATTR_229 = 9;
	public final static int ATTR_230 = 3;
	public final static int ATTR_231 = 55;
	public final static int ATTR_232 = 20;
	public final static int ATTR_233 = 21;
	public final static int ATTR_234 = 2;
	public final static int ATTR_235 = 0;
	public final static int ATTR_236 = 4;
	public final static int ATTR_237 = 56;
	public final static int ATTR_238 = 21;
	public final static int ATTR_239 = 22;
	public final static int ATTR_240 = 3;
	public final static int ATTR_241 = 1;
	public final static int ATTR_242 = 5;
	public final static int ATTR_243 = 57;
	public final static int ATTR_244 = 0;
	public final static int ATTR_245 = 0;
	public final static int ATTR_246 = 22;
	public final static int ATTR_247 = 23;
	public final static int ATTR_248 = 4;
	public final static int ATTR_249 = 0;
	public final static int ATTR_250 = 2;
	public final static int ATTR_251 = 6;
	public final static int ATTR_252 = 58;
	public final static int ATTR_253 = 1;
	public final static int ATTR_254 = 1;
	public final static int ATTR_255 = 23;
	public final static int ATTR_256 = 5;
	public final static int ATTR_257 = 1;
	public final static int ATTR_258 = 0;
	public final static int ATTR_259 = 7;
	public final static int ATTR_260 = 59;
	public final static int ATTR_261 = 2;
	public final static int ATTR_262 = 2;
	public final static int ATTR_263 = 24;
	public final static int ATTR_264 = 0;
	public final static int ATTR_265 = 6;
	public final static int ATTR_266 = 2;
	public final static int ATTR_267 = 0;
	public final static int ATTR_268 = 8;
	public final static int ATTR_269 = 60;
	public final static int ATTR_270 = 3;
	public final static int ATTR_271 = 3;
	public final static int ATTR_272 = 25;
	public final static int ATTR_273 = 1;
	public final static int ATTR_274 = 3;
	public final static int ATTR_275 = 1;
	public final static int ATTR_276 = 9;
	public final static int ATTR_277 = 61;
	public final static int ATTR_278 = 4;
	public final static int ATTR_279 = 4;
	public final static int ATTR_280 = 26;
	public final static int ATTR_281 = 0;
	public final static int ATTR_282 = 4;
	public final static int ATTR_283 = 2;
	public final static int ATTR_284 = 10;
	/**
	 * Positions this high fit only the longest arrays. STYLEABLE_19 has 127 entries and
	 * STYLEABLE_133 has 74, so 64 is in range for both. In STYLEABLE_133, position 64 reads
	 * 2130904072. Shorter arrays such as STYLEABLE_1 (29 entries) would throw on it.
	 */
	public final static int ATTR_285 = 64;
	public final static int ATTR_286 = 5;
	public final static int ATTR_287 = 5;
	public final static int ATTR_288 = 27;
	public final static int ATTR_289 = 1;
	public final static int ATTR_290 = 6;
	public final static int ATTR_291 = 0;
	public final static int ATTR_292 = 3;
	public final static int ATTR_293 = 11;
	public final static int ATTR_294 = 65;
	public final static int ATTR_295 = 6;
	public final static int ATTR_296 = 6;
	public final static int ATTR_297 = 28;
	public final static int ATTR_298 = 2;
	public final static int ATTR_299 = 7;
	public final static int ATTR_300 = 4;
	public final static int ATTR_301 = 12;
	public final static int ATTR_302 = 66;
	public final static int ATTR_303 = 7;
	public final static int ATTR_304 = 7;
	public final static int ATTR_305 = 29;
	public final static int ATTR_306 = 3;
	public final static int ATTR_307 = 8;
	public final static int ATTR_308 = 5;
	public final static int ATTR_309 = 13;
	public final static int ATTR_310 = 67;
	public final static int ATTR_311 = 8;
	public final static int ATTR_312 = 8;
	public final static int ATTR_313 = 30;
	public final static int ATTR_314 = 4;
	public final static int ATTR_315 = 9;
	public final static int ATTR_316 = 0;
	public final static int ATTR_317 = 6;
	public final static int ATTR_318 = 14;
	public final static int ATTR_319 = 68;
	public final static int ATTR_320 = 9;
	public final static int ATTR_321 = 31;
	public final static int ATTR_322 = 5;
	public final static int ATTR_323 = 10;
	public final static int ATTR_324 = 7;
	public final static int ATTR_325 = 15;
	public final static int ATTR_326 = 69;
	public final static int ATTR_327 = 10;
	public final static int ATTR_328 = 32;
	public final static int ATTR_329 = 6;
	public final static int ATTR_330 = 8;
	public final static int ATTR_331 = 16;
	public final static int ATTR_332 = 70;
	public final static int ATTR_333 = 0;
	public final static int ATTR_334 = 11;
	public final static int ATTR_335 = 33;
	public final static int ATTR_336 = 7;
	public final static int ATTR_337 = 9;
	public final static int ATTR_338 = 17;
	public final static int ATTR_339 = 71;
	public final static int ATTR_340 = 1;
	public final static int ATTR_341 = 12;
	public final static int ATTR_342 = 34;
	public final static int ATTR_343 = 8;
	public final static int ATTR_344 = 0;
	public final static int ATTR_345 = 10;
	public final static int ATTR_346 = 18;
	public final static int ATTR_347 = 72;
	public final static int ATTR_348 = 2;
	public final static int ATTR_349 = 13;
	public final static int ATTR_350 = 35;
	public final static int ATTR_351 = 9;
	public final static int ATTR_352 = 0;
	public final static int ATTR_353 = 1;
	public final static int ATTR_354 = 11;
	public final static int ATTR_355 = 19;
	/**
	 * 73 is the largest position in the table. STYLEABLE_133 has exactly 74 entries, which makes
	 * 73 its last valid index; it reads 2130904107 there. Inserting one more id anywhere in that
	 * array before its final entry would move 2130904107 to position 74, and any reader still
	 * using 73 would then get a different id.
	 */
	public final static int ATTR_356 = 73;
	public final static int ATTR_357 = 14;
	public final static int ATTR_358 = 36;
	public final static int ATTR_359 = 10;
	public final static int ATTR_360 = 1;
	public final static int ATTR_361 = 2;
	public final static int ATTR_362 = 12;
	/**
	 * New constants can be appended after this one. Declaration order carries no meaning here, but
	 * a new value must stay below the length of the array it will be read with. For example, 20
	 * read from STYLEABLE_1 (29 entries) gives 2130903786, while STYLEABLE_5 has only 6 entries
	 * and would throw.
	 */
	public final static int ATTR_363 = 20;
	/**
	 * The arrays are not compile-time constants. Each is built once, when the class is initialized
	 * on first access to one of its array fields, and every reader then shares that one object.
	 * final fixes only the reference, so a write to an element is seen by every reader. The 29 ids
	 * here ascend, and an id's position equals its rank in that order. Inserting an id therefore
	 * shifts every later entry by one, and any position pointing past the insertion would then
	 * read a different id.
	 */
	public final static int[] STYLEABLE_1 = new int[]{2130903112, 2130903119,
            2130903120, 2130903365, 2130903366, 2130903367, 2130903368,
            2130903369, 2130903370, 2130903411, 2130903430, 2130903431,
            2130903463, 2130903594, 2130903602, 2130903608, 2130903609,
            2130903613, 2130903632, 2130903656, 2130903786, 2130903921,
            2130903971, 2130903978, 2130903979, 2130904100, 2130904104,
            2130904240, 2130904254};
	/**
	 * A one-element array has 0 as its only valid position; index 1 throws
	 * ArrayIndexOutOfBoundsException. The same id, 16842931, also sits at position 0 of
	 * STYLEABLE_44, STYLEABLE_69 and STYLEABLE_102. Position 0 therefore reads 16842931 from any
	 * of these four arrays, but a position above 0 does not carry over from them to this one.
	 */
	public final static int[] STYLEABLE_2 = new int[]{16842931};
	public final static int[] STYLEABLE_3 = new int[]{16843071};
	/**
	 * This array has length 0, so no position is valid, not even 0, and any index read throws
	 * ArrayIndexOutOfBoundsException. A loop over it runs zero times, so iterating is harmless
	 * while indexing is not. Each new int[0] creates a separate object, so this field and
	 * STYLEABLE_14 compare unequal with == although both are empty.
	 */
	public final static int[] STYLEABLE_4 = new int[0];
	/**
	 * Five of these six ids also appear in STYLEABLE_1, but at other positions. 2130903594 is
	 * position 3 here and position 13 in STYLEABLE_1. Reading position 3 from STYLEABLE_1 instead
	 * yields 2130903365, so a position computed for this array is wrong for the other even where
	 * their ids overlap.
	 */
	public final static int[] STYLEABLE_5 = new int[]{2130903112, 2130903119,
            2130903280, 2130903594, 2130904104, 2130904254};
	public final static int[] STYLEABLE_6 = new int[]{2130903490, 2130903639};
	public final static int[] STYLEABLE_7 = new int[]{16842994, 2130903187,
            2130903190, 2130903774, 2130903775, 2130903917, 2130904043,
            2130904051};
	/**
	 * STYLEABLE_124 lists the same six values in the same order, but the two fields are separate
	 * objects. == between them is false, java.util.Arrays.equals is true, and a write to an
	 * element of one leaves the other unchanged.
	 */
	public final static int[] STYLEABLE_8 = new int[]{16843036, 16843156,
            16843157, 16843158, 16843532, 16843533};
	public final static int[] STYLEABLE_9 = new int[]{16842960, 16843161};
	public final static int[] STYLEABLE_10 = new int[]{16843161, 16843849,
            16843850, 16843851};
	public final static int[] STYLEABLE_11 = new int[]{16842964, 16843919,
            16844096, 2130903463, 2130903491, 2130903763, 2130903764,
            2130903765, 2130904090};
	public final static int[] STYLEABLE_12 = new int[]{2130904081, 2130904082,
            2130904086, 2130904087};
	public final static int[] STYLEABLE_13 = new int[]{2130903759, 2130903760,
            2130903761};
	/**
	 * Empty like STYLEABLE_4; its length is 0 and every index read throws.
	 */
	public final static int[] STYLEABLE_14 = new int[0];
	public final static int[] STYLEABLE_15 = new int[]{16843033,
            2130904069, 2130904237, 2130904238};
	public final static int[] STYLEABLE_16 = new int[]{16843074,
            2130904231, 2130904232, 2130904233};
	public final static int[] STYLEABLE_17 = new int[]{16842804, 16843117,
            16843118, 16843119, 16843120, 16843666, 16843667};
	public final static int[] STYLEABLE_18 = new int[]{16842804, 2130903105,
            2130903106, 2130903107, 2130903108, 2130903109, 2130903443,
            2130903444, 2130903445, 2130903446, 2130903448, 2130903449,
            2130903450, 2130903451, 2130903467, 2130903523, 2130903559,
            2130903568, 2130903684, 2130903767, 2130904146, 2130904201};
	/**
	 * At 127 entries, this array is the longest in the table, with valid positions 0 to 126. Its
	 * order ascends across both magnitudes, so the two smaller ids come first: 16842839 at 0 and
	 * 16842926 at 1, then 2130903042 at 2. Any position here counts those two leading entries. For
	 * example, the id at position 2 would be at position 0 if only the larger ids were listed.
	 */
	public final static int[] STYLEABLE_19 = new int[]{16842839, 16842926,
            2130903042, 2130903043, 2130903044, 2130903045, 2130903046,
            2130903047, 2130903048, 2130903049, 2130903050, 2130903051,
            2130903052, 2130903053, 2130903054, 2130903056, 2130903057,
            2130903058, 2130903059, 2130903060, 2130903061, 2130903062,
            2130903063, 2130903064, 2130903065, 2130903066, 2130903067,
            2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
            2130903073, 2130903074, 2130903079, 2130903081, 2130903082,
            2130903083, 2130903084, 2130903103, 2130903160, 2130903179,
            2130903180, 2130903181, 2130903182, 2130903183, 2130903192,
            2130903193, 2130903227, 2130903238, 2130903293, 2130903294,
            2130903295, 2130903297, 2130903298, 2130903299, 2130903300,
            2130903325, 2130903327, 2130903349, 2130903380, 2130903427,
            2130903428, 2130903429, 2130903433, 2130903438, 2130903456,
            2130903457, 2130903460, 2130903461, 2130903462, 2130903608,
            2130903626, 2130903770, 2130903771, 2130903772, 2130903773,
            2130903776, 2130903777, 2130903778, 2130903779, 2130903780,
            2130903781, 2130903782, 2130903783, 2130903784, 2130903948,
            2130903949, 2130903950, 2130903970, 2130903972, 2130903986,
            2130903988, 2130903989, 2130903990, 2130904015, 2130904016,
            2130904017, 2130904018, 2130904061, 2130904062, 2130904111,
            2130904169, 2130904171, 2130904172, 2130904173, 2130904175,
            2130904176, 2130904177, 2130904178, 2130904189, 2130904190,
            2130904257, 2130904258, 2130904260, 2130904261, 2130904308,
            2130904322, 2130904323, 2130904324, 2130904325, 2130904326,
            2130904327, 2130904328, 2130904329, 2130904330, 2130904331};
	public final static int[] STYLEABLE_20 = new int[]{2130903101,
            2130903113, 2130903123, 2130903124, 2130903125, 2130903126,
            2130903127, 2130903129, 2130903130, 2130903131, 2130903132,
            2130903133, 2130903134, 2130903135, 2130903136, 2130903137,
            2130903138, 2130903139, 2130903610, 2130903611, 2130903683,
            2130903848, 2130903852, 2130903927, 2130903929, 2130904306,
            2130904307};
	public final static int[] STYLEABLE_21 = new int[]{16843065, 2130903599,
            2130903633, 2130903638, 2130903861, 2130904035, 2130904037,
            2130904269, 2130904272, 2130904279};
	public final static int[] STYLEABLE_22 = new int[]{2130903080,
            2130903121, 2130903463, 2130903509, 2130903510, 2130903511,
            2130903512, 2130903513, 2130903514, 2130903515, 2130903603,
            2130903857, 2130903920, 2130903940, 2130903942, 2130903943,
            2130904000};
	public final static int[] STYLEABLE_23 = new int[]{16843072, 2130903355,
            2130903650, 2130904022, 2130904030};
	public final static int[] STYLEABLE_24 = new int[]{16843039, 16843040,
            16843840, 2130903121, 2130903146, 2130903147, 2130903148,
            2130903149, 2130903150, 2130903152, 2130903153, 2130903154,
            2130903155, 2130903576, 2130903795, 2130903796, 2130903797,
            2130903940, 2130903942, 2130903943, 2130903947, 2130904022,
            2130904030, 2130904034};
	public final static int[] STYLEABLE_25 = new int[]{2130903085};
	public final static int[] STYLEABLE_26 = new int[]{2130903985,
            2130904033};
	public final static int[] STYLEABLE_27 = new int[]{16843071, 16843072,
            2130903203, 2130903204, 2130903205, 2130903207, 2130903208,
            2130903209, 2130903371, 2130903372, 2130903374, 2130903375,
            2130903377};
	public final static int[] STYLEABLE_28 = new int[]{2130903211,
            2130903212, 2130903213, 2130903214, 2130903215, 2130903216,
            2130903217, 2130903218, 2130903219, 2130903220, 2130903221};
	public final static int[] STYLEABLE_29 = new int[]{16843016, 2130903224,
            2130903225, 2130903226};
	public final static int[] STYLEABLE_30 = new int[]{16842804, 16842901,
            16842904, 16842923, 16843039, 16843087, 16843237, 2130903230,
            2130903231, 2130903235, 2130903236, 2130903239, 2130903240,
            2130903241, 2130903243, 2130903244, 2130903245, 2130903246,
            2130903247, 2130903248, 2130903249, 2130903254, 2130903255,
            2130903256, 2130903258, 2130903273, 2130903274, 2130903275,
            2130903276, 2130903277, 2130903278, 2130903279, 2130903479,
            2130903600, 2130903614, 2130903618, 2130904002, 2130904022,
            2130904030, 2130904040, 2130904191, 2130904206};
	public final static int[] STYLEABLE_31 = new int[]{2130903229,
            2130903250, 2130903251, 2130903252, 2130904019, 2130904052,
            2130904053};
	public final static int[] STYLEABLE_32 = new int[]{2130903634,
            2130903636, 2130903637};
	public final static int[] STYLEABLE_33 = new int[]{2130903269,
            2130903272};
	public final static int[] STYLEABLE_34 = new int[]{2130903270,
            2130903826, 2130904020};
	public final static int[] STYLEABLE_35 = new int[]{2130903284,
            2130903285, 2130903286, 2130903378, 2130903493, 2130903494,
            2130903495, 2130903496, 2130903497, 2130903498, 2130903499,
            2130903500, 2130903508, 2130903570, 2130903851, 2130904009,
            2130904011, 2130904091, 2130904240, 2130904242, 2130904243,
            2130904250, 2130904253, 2130904256};
	public final static int[] STYLEABLE_36 = new int[]{2130903697,
            2130903698};
	public final static int[] STYLEABLE_37 = new int[]{16843173, 16843551,
            16844359, 2130903086, 2130903679};
	public final static int[] STYLEABLE_38 = new int[]{16843015, 2130903184,
            2130903194, 2130903195};
	public final static int[] STYLEABLE_39 = new int[]{16842948, 16842960,
            16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843551,
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130903090, 2130903093, 2130903141, 2130903142,
            2130903143, 2130903223, 2130903360, 2130903361, 2130903442,
            2130903539, 2130903540, 2130903541, 2130903542, 2130903543,
            2130903544, 2130903545, 2130903546, 2130903547, 2130903548,
            2130903549, 2130903550, 2130903551, 2130903553, 2130903554,
            2130903555, 2130903556, 2130903557, 2130903590, 2130903699,
            2130903700, 2130903701, 2130903702, 2130903703, 2130903704,
            2130903705, 2130903706, 2130903707, 2130903708, 2130903709,
            2130903710, 2130903711, 2130903712, 2130903713, 2130903714,
            2130903715, 2130903716, 2130903717, 2130903718, 2130903719,
            2130903720, 2130903721, 2130903722, 2130903723, 2130903724,
            2130903725, 2130903726, 2130903727, 2130903728, 2130903729,
            2130903730, 2130903731, 2130903732, 2130903733, 2130903734,
            2130903735, 2130903736, 2130903737, 2130903738, 2130903739,
            2130903740, 2130903741, 2130903742, 2130903743, 2130903744,
            2130903746, 2130903747, 2130903748, 2130903749, 2130903750,
            2130903751, 2130903752, 2130903753, 2130903754, 2130903757,
            2130903762, 2130903911, 2130903912, 2130903956, 2130903963,
            2130903968, 2130903980, 2130903981, 2130903982, 2130904282,
            2130904284, 2130904286, 2130904313};
	public final static int[] STYLEABLE_40 = new int[]{16842948, 16842965,
            16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
            16842997, 16842998, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843699, 16843700,
            16843701, 16843702, 16843840, 16844091, 16844092, 2130903141,
            2130903142, 2130903143, 2130903223, 2130903262, 2130903263,
            2130903264, 2130903265, 2130903266, 2130903357, 2130903360,
            2130903361, 2130903539, 2130903540, 2130903541, 2130903542,
            2130903543, 2130903544, 2130903545, 2130903546, 2130903547,
            2130903548, 2130903549, 2130903550, 2130903551, 2130903553,
            2130903554, 2130903555, 2130903556, 2130903557, 2130903590,
            2130903691, 2130903699, 2130903700, 2130903701, 2130903702,
            2130903703, 2130903704, 2130903705, 2130903706, 2130903707,
            2130903708, 2130903709, 2130903710, 2130903711, 2130903712,
            2130903713, 2130903714, 2130903715, 2130903716, 2130903717,
            2130903718, 2130903719, 2130903720, 2130903721, 2130903722,
            2130903723, 2130903724, 2130903725, 2130903726, 2130903727,
            2130903728, 2130903729, 2130903730, 2130903731, 2130903732,
            2130903733, 2130903734, 2130903735, 2130903736, 2130903737,
            2130903738, 2130903739, 2130903740, 2130903741, 2130903742,
            2130903743, 2130903744, 2130903746, 2130903747, 2130903748,
            2130903749, 2130903750, 2130903751, 2130903752, 2130903753,
            2130903754, 2130903757, 2130903758, 2130903762};
	public final static int[] STYLEABLE_41 = new int[]{2130903363,
            2130903967};
	/**
	 * This array begins like STYLEABLE_39, and the two agree through position 12, where both hold
	 * 16843072. After that this one adds 16843189 and 16843190, so 16843551 sits at position 15
	 * here but at 13 in STYLEABLE_39. A position shared between the two arrays is right only up to
	 * 12; past that the offset changes again wherever the lists diverge.
	 */
	public final static int[] STYLEABLE_42 = new int[]{16842948, 16842960,
            16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843189,
            16843190, 16843551, 16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
            16843702, 16843770, 16843840, 2130903090, 2130903093,
            2130903141, 2130903142, 2130903143, 2130903223, 2130903356,
            2130903360, 2130903361, 2130903426, 2130903442, 2130903539,
            2130903540, 2130903541, 2130903542, 2130903543, 2130903544,
            2130903545, 2130903546, 2130903547, 2130903548, 2130903549,
            2130903550, 2130903551, 2130903553, 2130903554, 2130903555,
            2130903556, 2130903557, 2130903590, 2130903699, 2130903700,
            2130903701, 2130903702, 2130903703, 2130903704, 2130903705,
            2130903706, 2130903707, 2130903708, 2130903709, 2130903710,
            2130903711, 2130903712, 2130903713, 2130903714, 2130903715,
            2130903716, 2130903718, 2130903719, 2130903720, 2130903721,
            2130903722, 2130903723, 2130903724, 2130903725, 2130903726,
            2130903727, 2130903728, 2130903729, 2130903730, 2130903731,
            2130903732, 2130903733, 2130903734, 2130903735, 2130903736,
            2130903737, 2130903738, 2130903739, 2130903741, 2130903742,
            2130903743, 2130903744, 2130903746, 2130903747, 2130903748,
            2130903749, 2130903750, 2130903751, 2130903752, 2130903753,
            2130903754, 2130903757, 2130903762, 2130903911, 2130903912,
            2130903956, 2130903963, 2130903968, 2130903982, 2130904079,
            2130904284, 2130904286};
	public final static int[] STYLEABLE_43 = new int[]{2130903678,
            2130904089};
	public final static int[] STYLEABLE_44 = new int[]{16842931, 2130903694,
            2130903695, 2130903696, 2130903745, 2130903755, 2130903756};
	public final static int[] STYLEABLE_45 = new int[]{2130903100,
            2130903405, 2130903406, 2130903407, 2130903408, 2130903409,
            2130903410, 2130903412, 2130903413, 2130903414, 2130903859};
	public final static int[] STYLEABLE_46 = new int[]{2130903098, 2130903099,
            2130903140, 2130903292, 2130903447, 2130903575, 2130904060,
            2130904212};
	/**
	 * The single id 2130903463 recurs across several arrays, each time at its own position: 0
	 * here, 1 in STYLEABLE_48, 2 in STYLEABLE_22 and 12 in STYLEABLE_1. Only the array that is
	 * actually read decides which position finds it.
	 */
	public final static int[] STYLEABLE_47 = new int[]{2130903463};
	public final static int[] STYLEABLE_48 = new int[]{2130903283,
            2130903463, 2130903501, 2130903502, 2130903600, 2130904040,
            2130904044};
	public final static int[] STYLEABLE_49 = new int[]{2130903144, 2130903145};
	public final static int[] STYLEABLE_50 = new int[]{16842766, 2130903121,
            2130903122, 2130903159, 2130903463, 2130903479, 2130903516,
            2130903517, 2130903600, 2130903612, 2130903850, 2130903977,
            2130904002, 2130904022, 2130904030, 2130904040, 2130904301};
	/**
	 * Its one id equals the first entry of STYLEABLE_49, so position 0 reads 2130903144 from
	 * either array. Position 1 exists only in STYLEABLE_49 and throws here.
	 */
	public final static int[] STYLEABLE_51 = new int[]{2130903144};
	public final static int[] STYLEABLE_52 = new int[]{2130903667,
            2130903768};
	public final static int[] STYLEABLE_53 = new int[]{2130903560,
            2130903561, 2130903562, 2130903563, 2130903564, 2130903565,
            2130903566};
	public final static int[] STYLEABLE_54 = new int[]{16844082, 16844083,
            16844095, 16844143, 16844144, 2130903558, 2130903567,
            2130903568, 2130903569, 2130904291};
	public final static int[] STYLEABLE_55 = new int[]{16843017, 16843264,
            2130903572};
	public final static int[] STYLEABLE_56 = new int[]{16842755, 16842960,
            16842961};
	/**
	 * This array is STYLEABLE_56 without 16842960. 16842755 stays at position 0 in both, but
	 * 16842961 moves from position 2 in STYLEABLE_56 to position 1 here. Position 2 is out of
	 * range for this two-entry array.
	 */
	public final static int[] STYLEABLE_57 = new int[]{16842755, 16842961};
	public final static int[] STYLEABLE_58 = new int[]{16843165, 16843166,
            16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
	public final static int[] STYLEABLE_59 = new int[]{16843173, 16844052};
	public final static int[] STYLEABLE_60 = new int[]{2130903088,
            2130903156, 2130903178, 2130903379, 2130903400, 2130903627,
            2130903628, 2130903629, 2130903630, 2130903938, 2130904004,
            2130904005, 2130904006, 2130904315};
	public final static int[] STYLEABLE_61 = new int[]{2130903795,
            2130903796, 2130903797, 2130903940, 2130903942, 2130903943,
            2130903945, 2130903947};
	public final static int[] STYLEABLE_62 = new int[]{16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130903404, 2130903573,
            2130903911, 2130903913, 2130904282, 2130904284, 2130904286};
	public final static int[] STYLEABLE_63 = new int[]{16843551, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130903404, 2130903573, 2130903911,
            2130903913, 2130904284, 2130904286, 2130904317, 2130904318,
            2130904319, 2130904320, 2130904321};
	public final static int[] STYLEABLE_64 = new int[]{2130903404,
            2130903442, 2130903573, 2130903676, 2130903913, 2130903956,
            2130903958, 2130903959, 2130903960, 2130903961, 2130904054,
            2130904284};
	/**
	 * Both this array and STYLEABLE_63 hold 21 entries and match through position 15, but their
	 * tails differ by one id. This array starts its run with 2130904316 and ends it at 2130904320;
	 * STYLEABLE_63 runs from 2130904317 to 2130904321. As a result, 2130904317 is position 17 here
	 * and 16 there, and position 16 reads 2130904316 here.
	 */
	public final static int[] STYLEABLE_65 = new int[]{16843551, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130903404, 2130903573, 2130903911,
            2130903913, 2130904284, 2130904286, 2130904316, 2130904317,
            2130904318, 2130904319, 2130904320};
	public final static int[] STYLEABLE_66 = new int[]{2130903573,
            2130903913, 2130903914, 2130903915, 2130903930, 2130903932,
            2130903933, 2130904288, 2130904289, 2130904290, 2130904310,
            2130904311, 2130904312};
	public final static int[] STYLEABLE_67 = new int[]{16842948, 16842996,
            16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130903141, 2130903142, 2130903143, 2130903223,
            2130903360, 2130903361, 2130903590, 2130903699, 2130903700,
            2130903701, 2130903702, 2130903703, 2130903704, 2130903705,
            2130903706, 2130903707, 2130903708, 2130903709, 2130903710,
            2130903711, 2130903712, 2130903713, 2130903714, 2130903715,
            2130903716, 2130903717, 2130903718, 2130903719, 2130903720,
            2130903721, 2130903722, 2130903723, 2130903724, 2130903725,
            2130903726, 2130903727, 2130903728, 2130903729, 2130903730,
            2130903731, 2130903732, 2130903734, 2130903735, 2130903736,
            2130903737, 2130903738, 2130903739, 2130903740, 2130903741,
            2130903742, 2130903743, 2130903744, 2130903746, 2130903747,
            2130903748, 2130903749, 2130903750, 2130903751, 2130903752,
            2130903753, 2130903754, 2130903757, 2130903762, 2130903849,
            2130903854, 2130903860, 2130903864};
	public final static int[] STYLEABLE_68 = new int[]{16842927, 16842948,
            16843046, 16843047, 16843048, 2130903431, 2130903436, 2130903855,
            2130904038};
	public final static int[] STYLEABLE_69 = new int[]{16842931, 16842996,
            16842997, 16843137};
	public final static int[] STYLEABLE_70 = new int[]{2130903631,
            2130903635, 2130904278};
	public final static int[] STYLEABLE_71 = new int[]{16843436, 16843437};
	public final static int[] STYLEABLE_72 = new int[]{2130903114,
            2130903115, 2130903116, 2130903117, 2130903121};
	public final static int[] STYLEABLE_73 = new int[]{2130903798,
            2130903799, 2130903800, 2130903801, 2130903802, 2130903803};
	public final static int[] STYLEABLE_74 = new int[]{16843296, 16843916,
            2130903455, 2130904047, 2130904048, 2130904049, 2130904050};
	public final static int[] STYLEABLE_75 = new int[]{16842964, 16843191,
            16843192, 16843193, 16843194, 16843237, 2130903121, 2130903122,
            2130903388, 2130903463, 2130903613, 2130903615, 2130903616,
            2130903617, 2130903619, 2130903620, 2130904002, 2130904022,
            2130904030, 2130904092, 2130904093, 2130904255};
	public final static int[] STYLEABLE_76 = new int[]{16842766, 2130903228,
            2130904019, 2130904053};
	public final static int[] STYLEABLE_77 = new int[]{16843277, 2130903121,
            2130903415, 2130903416, 2130903417, 2130903418, 2130903926,
            2130903987, 2130904332, 2130904333, 2130904334};
	public final static int[] STYLEABLE_78 = new int[]{16843191, 16843192,
            16843193, 16843194, 2130903648, 2130903660, 2130903661,
            2130903668, 2130903669, 2130903674};
	public final static int[] STYLEABLE_79 = new int[]{16843237, 2130903206,
            2130903230, 2130903232, 2130903233, 2130903234, 2130903235,
            2130904002, 2130904022, 2130904030, 2130904083, 2130904092,
            2130904093};
	public final static int[] STYLEABLE_80 = new int[]{16843015, 2130903184,
            2130903186, 2130903188, 2130903189, 2130903194, 2130903222,
            2130903237, 2130903480, 2130903487, 2130904303};
	public final static int[] STYLEABLE_81 = new int[]{2130904084,
            2130904085};
	public final static int[] STYLEABLE_82 = new int[]{2130903432,
            2130903434, 2130903435, 2130903437, 2130903685};
	/**
	 * Both ids also appear in STYLEABLE_80, at positions 5 and 10, while here they sit at 0 and 1.
	 * 2130904303 is also the sole entry of STYLEABLE_128, at position 0 there. The same id thus
	 * needs three different positions across the three arrays.
	 */
	public final static int[] STYLEABLE_83 = new int[]{2130903194,
            2130904303};
	/**
	 * These two ids also appear next to each other in other arrays, at other positions: 3 and 4 in
	 * STYLEABLE_23, and 62 and 63 in STYLEABLE_133. Here they are 0 and 1, so any reader of this
	 * pair must use positions counted within this array.
	 */
	public final static int[] STYLEABLE_84 = new int[]{2130904022,
            2130904030};
	public final static int[] STYLEABLE_85 = new int[]{2130904216,
            2130904217, 2130904218, 2130904219, 2130904273, 2130904274,
            2130904275};
	/**
	 * STYLEABLE_87 has the same length and the same ids at positions 1 and 2 (16844159 and
	 * 2130903767). The arrays differ only at position 0, which holds 16843958 here and 16842804
	 * there. Positions 1 and 2 read the same id from either array; position 0 does not.
	 */
	public final static int[] STYLEABLE_86 = new int[]{16843958, 16844159,
            2130903767};
	public final static int[] STYLEABLE_87 = new int[]{16842804, 16844159,
            2130903767};
	public final static int[] STYLEABLE_88 = new int[]{2130903121,
            2130903271, 2130903677};
	public final static int[] STYLEABLE_89 = new int[]{2130903787,
            2130903789, 2130903920, 2130904101, 2130904241};
	public final static int[] STYLEABLE_90 = new int[]{16842766, 16842960,
            16843156, 16843230, 16843231, 16843232};
	public final static int[] STYLEABLE_91 = new int[]{16842754, 16842766,
            16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130903055,
            2130903075, 2130903077, 2130903087, 2130903364, 2130903619,
            2130903620, 2130903928, 2130904036, 2130904263};
	public final static int[] STYLEABLE_92 = new int[]{16842926, 16843052,
            16843053, 16843054, 16843055, 16843056, 16843057, 2130903976,
            2130904094};
	public final static int[] STYLEABLE_93 = new int[]{2130903865,
            2130903866, 2130903867, 2130903868, 2130903869, 2130903870};
	public final static int[] STYLEABLE_94 = new int[]{2130903090,
            2130903093, 2130903442, 2130903910, 2130903912, 2130903956,
            2130903980, 2130903981, 2130903982, 2130904284};
	public final static int[] STYLEABLE_95 = new int[]{2130903931,
            2130903934};
	public final static int[] STYLEABLE_96 = new int[]{2130903096,
            2130903401, 2130903691, 2130903871, 2130903911, 2130904041};
	public final static int[] STYLEABLE_97 = new int[]{2130903419,
            2130903692};
	public final static int[] STYLEABLE_98 = new int[]{2130904143,
            2130904144, 2130904145};
	public final static int[] STYLEABLE_99 = new int[]{16843093, 16843097,
            16843173, 2130903794, 2130904022};
	public final static int[] STYLEABLE_100 = new int[]{2130903078,
            2130903121, 2130903463, 2130903646, 2130903647, 2130903652,
            2130903653, 2130903657, 2130903658, 2130903659, 2130903671,
            2130903672, 2130903673, 2130903674, 2130903682, 2130903856};
	public final static int[] STYLEABLE_101 = new int[]{2130903593,
            2130903655, 2130903858, 2130903940, 2130903945, 2130903947,
            2130904022, 2130904030};
	public final static int[] STYLEABLE_102 = new int[]{16842931, 16842964,
            16842973, 16843039, 2130903162, 2130903434, 2130903435,
            2130903453, 2130903463, 2130903593, 2130903647, 2130903649,
            2130903651, 2130903652, 2130903653, 2130903654, 2130903659,
            2130903660, 2130903661, 2130903662, 2130903663, 2130903664,
            2130903665, 2130903666, 2130903670, 2130903672, 2130903674,
            2130903675, 2130903856, 2130904022, 2130904030, 2130904095,
            2130904096, 2130904097, 2130904098, 2130904264};
	public final static int[] STYLEABLE_103 = new int[]{2130903268,
            2130904142};
	public final static int[] STYLEABLE_104 = new int[]{2130903102,
            2130903439, 2130903440, 2130903441, 2130903766, 2130903845,
            2130903853, 2130903916, 2130903924, 2130903936, 2130904003,
            2130904064, 2130904065, 2130904066, 2130904067, 2130904068,
            2130904265, 2130904266, 2130904267};
	public final static int[] STYLEABLE_105 = new int[]{16843126, 16843465,
            2130903937};
	public final static int[] STYLEABLE_106 = new int[]{2130904080};
	public final static int[] STYLEABLE_107 = new int[]{16842972, 16843551,
            2130903733, 2130903911, 2130904313};
	public final static int[] STYLEABLE_108 = new int[]{2130903826};
	public final static int[] STYLEABLE_109 = new int[]{2130903862,
            2130904305};
	public final static int[] STYLEABLE_110 = new int[]{2130903939,
            2130903946};
	public final static int[] STYLEABLE_111 = new int[]{16842948, 16842987,
            16842993, 2130903518, 2130903519, 2130903520, 2130903521,
            2130903522, 2130903693, 2130904001, 2130904059, 2130904070};
	public final static int[] STYLEABLE_112 = new int[]{2130903640};
	public final static int[] STYLEABLE_113 = new int[]{2130903151};
	public final static int[] STYLEABLE_114 = new int[]{16842804, 16843087,
            16843088, 2130903121, 2130903420, 2130903422, 2130903463,
            2130903571, 2130903601, 2130903920, 2130904092, 2130904093,
            2130904239};
	public final static int[] STYLEABLE_115 = new int[]{16842804, 16842970,
            16843039, 16843087, 16843088, 16843296, 16843364, 2130903091,
            2130903092, 2130903104, 2130903111, 2130903121, 2130903273,
            2130903354, 2130903421, 2130903578, 2130903593, 2130903601,
            2130903621, 2130903690, 2130903983, 2130903984, 2130904012,
            2130904013, 2130904014, 2130904099, 2130904108, 2130904302,
            2130904314};
	public final static int[] STYLEABLE_116 = new int[]{2130903383,
            2130903384, 2130903385, 2130903386, 2130903387, 2130903389,
            2130903390, 2130903391, 2130903392, 2130903393};
	public final static int[] STYLEABLE_117 = new int[]{2130903371,
            2130903372, 2130903373, 2130903374, 2130903375, 2130903376,
            2130903377, 2130904022, 2130904030, 2130904092, 2130904093};
	public final static int[] STYLEABLE_118 = new int[]{16843039, 16843040,
            16843840, 2130903121, 2130903146, 2130903382, 2130904022,
            2130904030};
	public final static int[] STYLEABLE_119 = new int[]{16842766, 16842788,
            16843078, 16843486, 16843487, 2130903591, 2130903592,
            2130903680, 2130903681, 2130903863, 2130904213, 2130904214,
            2130904215, 2130904220, 2130904221, 2130904222, 2130904226,
            2130904227, 2130904228, 2130904229, 2130904230, 2130904234,
            2130904235, 2130904236, 2130904269, 2130904270, 2130904271,
            2130904276, 2130904277, 2130904278};
	public final static int[] STYLEABLE_120 = new int[]{2130904056,
            2130904057, 2130904058};
	public final static int[] STYLEABLE_121 = new int[]{16843039, 2130903076,
            2130903094, 2130903118, 2130903121, 2130903122, 2130903463,
            2130903846, 2130904022, 2130904030};
	public final static int[] STYLEABLE_122 = new int[]{16842930, 16843126,
            16843131, 16843362, 2130903971};
	public final static int[] STYLEABLE_123 = new int[]{16842960, 2130903362};
	/**
	 * Same contents as STYLEABLE_8, so any position from 0 to 5 reads the same id from both. For
	 * example, position 4 gives 16843532 in either array. Position 6 or above throws in both.
	 */
	public final static int[] STYLEABLE_124 = new int[]{16843036, 16843156,
            16843157, 16843158, 16843532, 16843533};
	/**
	 * 16843161 is position 0 here and in STYLEABLE_10, but position 1 in STYLEABLE_9, which puts
	 * 16842960 ahead of it. Reading position 0 from STYLEABLE_9 therefore yields 16842960, not
	 * this id.
	 */
	public final static int[] STYLEABLE_125 = new int[]{16843161};
	public final static int[] STYLEABLE_126 = new int[]{2130903423};
	public final static int[] STYLEABLE_127 = new int[]{16843044, 16843045,
            16843074, 2130904042, 2130904063, 2130904109, 2130904110,
            2130904112, 2130904223, 2130904224, 2130904225, 2130904268,
            2130904280, 2130904281};
	public final static int[] STYLEABLE_128 = new int[]{2130904303};
	public final static int[] STYLEABLE_129 = new int[]{16842754, 16842994,
            16843087};
	/**
	 * The ids here mostly climb by one, but a position cannot be computed by subtracting the first
	 * id. Through position 21 the offset holds, since 2130904134 minus 2130904113 is 21. The next
	 * entry, however, is 2130904136 at position 22, not 23. Later gaps shift the count again, so
	 * 2130904141 ends up at 26. Positions must be counted in the list itself.
	 */
	public final static int[] STYLEABLE_130 = new int[]{2130904113,
            2130904114, 2130904115, 2130904116, 2130904117, 2130904118,
            2130904119, 2130904120, 2130904121, 2130904122, 2130904123,
            2130904124, 2130904125, 2130904126, 2130904127, 2130904128,
            2130904129, 2130904130, 2130904131, 2130904132, 2130904133,
            2130904134, 2130904136, 2130904137, 2130904139, 2130904140,
            2130904141};
	public final static int[] STYLEABLE_131 = new int[]{16842901, 16842902,
            16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130903559, 2130903568,
            2130904146, 2130904201};
	public final static int[] STYLEABLE_132 = new int[]{2130904196};
	/**
	 * 74 entries, positions 0 to 73. The seven smaller ids fill positions 0 to 6, from 16842766 to
	 * 16843098. The larger ids start at position 7 with 2130903167 and end at position 73 with
	 * 2130904107. A new smaller id would be placed among the first seven entries and shift all 67
	 * larger ones by one.
	 */
	public final static int[] STYLEABLE_133 = new int[]{16842766, 16842906,
            16843039, 16843071, 16843088, 16843095, 16843098, 2130903167,
            2130903168, 2130903169, 2130903170, 2130903171, 2130903172,
            2130903173, 2130903174, 2130903175, 2130903176, 2130903177,
            2130903394, 2130903395, 2130903396, 2130903397, 2130903398,
            2130903399, 2130903402, 2130903403, 2130903469, 2130903470,
            2130903471, 2130903472, 2130903473, 2130903474, 2130903475,
            2130903476, 2130903481, 2130903482, 2130903483, 2130903484,
            2130903485, 2130903486, 2130903488, 2130903489, 2130903492,
            2130903595, 2130903596, 2130903597, 2130903598, 2130903604,
            2130903605, 2130903606, 2130903607, 2130903951, 2130903952,
            2130903953, 2130903954, 2130903955, 2130903964, 2130903965,
            2130903966, 2130903973, 2130903974, 2130903975, 2130904022,
            2130904030, 2130904072, 2130904073, 2130904074, 2130904075,
            2130904076, 2130904077, 2130904078, 2130904105, 2130904106,
            2130904107};
	public final static int[] STYLEABLE_134 = new int[]{16842804, 2130903477,
            2130903478};
	public final static int[] STYLEABLE_135 = new int[]{16842927, 16843072,
            2130903185, 2130903281, 2130903282, 2130903365, 2130903366,
            2130903367, 2130903368, 2130903369, 2130903370, 2130903786,
            2130903788, 2130903847, 2130903856, 2130903918, 2130903919,
            2130903971, 2130904100, 2130904102, 2130904103, 2130904240,
            2130904244, 2130904245, 2130904246, 2130904247, 2130904248,
            2130904249, 2130904251, 2130904252};
	public final static int[] STYLEABLE_136 = new int[]{16842804, 16842904,
            16842965, 16842998, 16843071, 16843072, 16843087, 2130903121,
            2130904039};
	public final static int[] STYLEABLE_137 = new int[]{16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130904282};
	public final static int[] STYLEABLE_138 = new int[]{16842960, 2130903110,
            2130903358, 2130903359, 2130903458, 2130903692, 2130903908,
            2130903956, 2130904071, 2130904283, 2130904285};
	public final static int[] STYLEABLE_139 = new int[]{2130903362,
            2130903996, 2130903997, 2130903998, 2130903999};
	public final static int[] STYLEABLE_140 = new int[]{16842752, 16842970,
            2130903941, 2130903944, 2130904211};
	public final static int[] STYLEABLE_141 = new int[]{16842964, 2130903121,
            2130903122};
	/**
	 * 16842948 is also position 0 in STYLEABLE_39, STYLEABLE_40, STYLEABLE_42, STYLEABLE_67 and
	 * STYLEABLE_111, but position 1 in STYLEABLE_68, which starts with 16842927. Index 0 here
	 * reads it; index 1 throws.
	 */
	public final static int[] STYLEABLE_142 = new int[]{16842948};
	/**
	 * Three entries, positions 0 to 2. 16842960 is at position 0 here and in STYLEABLE_123, but at
	 * position 1 in STYLEABLE_56. 16842994 is at position 1 both here and in STYLEABLE_129, though
	 * the two arrays differ at positions 0 and 2. A match at one position does not make the arrays
	 * interchangeable.
	 */
	public final static int[] STYLEABLE_143 = new int[]{16842960, 16842994,
            16842995};
}
