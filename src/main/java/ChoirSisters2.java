/*
 * Runs a tile game as an applet: run builds the image, map, sound and parameter managers, wires
 * them into one shared ParamManager, then cycles title, game reset, stage select and stage play
 * for as long as sync reports running. Every screen loop repeats one frame pattern: checkFocus for
 * input and speed tuning, compose into images.pxBuffer, images.drawBuffer, then sync.sleep; paint
 * only copies pxBuffer. Fades and stage setup set countNotAdjust so the automatic frame-time
 * tuning skips the frames around slow drawing. Each loop also tests sync.isRunning, so destroy
 * stopping sync unwinds every nested loop.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Graphics;
import java.net.MalformedURLException;
import java.net.URL;

public class ChoirSisters2 extends Applet implements Runnable {

	// 定数
	public final static int WIDTH = 384; // 横サイズ
	public final static int HEIGHT = 384; // 縦サイズ
	private MouseChecker mouse;    // マウスデータ
	private KeyFlagTable key;      // キーフラグ
	private SynchroWait2 sync;      // 同期タイマ

	// フィールド
	private MapManager maps;       // マップ管理
	private ImageManager images;   // 画像管理
	private SoundManager sounds;   // 音管理
	private ParamManager params;   // 動的パラメータ管理
	private byte[] dataStage;     // ステージ圧縮データ

	private boolean rapid; // TABで倍速切り替え
	private int count;     // 汎用カウンタ
	/**
	 * Base frame time given to sync; the automatic tuning keeps it between 6 and 40, starting from
	 * 20, and rapid mode uses half of it.
	 */
	private int slow;      // 通常速度
	/**
	 * Frames left before automatic speed tuning may run again; checkFocus counts it down once per
	 * call.
	 */
	private int countNotAdjust; // 速度調整中断カウンタ

	// 初期化
	public void init() {
		slow = 20;
		rapid = false;
		sync = new SynchroWait2(this, slow);
		sync.start();
	}
	public void start() {}
	public void stop() {}
	public void destroy() {
		sync.stop();
	}

	// 描画
	public void paint(Graphics g) {
		// paint can arrive before run has built the managers, so both references are checked.
		if (images != null && images.pxBuffer != null) {
			g.drawImage(images.pxBuffer.getImage(), 0, 0, null);
		}
	}

	// スレッドメイン
	public void run() {
		key = new KeyFlagTable(this);
		mouse = new MouseChecker(this);

		// 画像管理作成
		images = new ImageManager(this, WIDTH, HEIGHT);
		images.createChip();
		images.sync = sync;

		// マップ管理作成
		maps = new MapManager(this, "map.txt", images);

		// サウンド管理作成
		sounds = new SoundManager(this);

		// 動的パラメータ管理作成
		params = new ParamManager();
		params.sync = sync;
		params.mouse = mouse;
		params.key = key;
		params.maps = maps;
		params.map = maps.map;
		params.images = images;
		params.sounds = sounds;
		params.width = WIDTH;
		params.height = HEIGHT;

		// フォーカスを要求
		this.requestFocus();

		// メインループ
		while (sync.isRunning()) {

			// モード選択 : タイトル/ステージセレクト/ステージループ/エンディング
			if (sync.isRunning()) loopTitle();
			// Called after every title screen, so each new game starts again at stage 1 with
			// cleared player states.
			if (sync.isRunning()) initializeGame();
			if (sync.isRunning()) loopSelect();
			if (sync.isRunning()) loopMain();
		}
	}

	// ゲーム部分初期化
	public void initializeGame() {

		// 動的パラメータ全クリア
		params.state1.clear();
		params.state2.clear();
		params.stage = 1;
	}

	// ステージ初期化
	public boolean initializeStage(int stage) {

		// 解説番号 (-1 で解説なし)
		int n = -1;
		// Mode 1 keeps loopMain's player loop going; any other value set during play ends it, and
		// 3 leads to the game-over screen.
		params.mode = 1;
		if (maps.initializeStage(params, images)) {

			// 初期描画
			images.pxBuffer.draw(images.pxField, 0, 0);
			images.drawChar(params);
			images.drawState(params);
			// The hint row depends on stage and play type; for example stage 4 with typePlay 2
			// gives n = 10, so the strip at y 840 of pxHint is shown. Stages without a case keep n
			// = -1 and show no hint.
			if (params.typePlay > 0) {
					if (params.stage == 1) n = params.typePlay;
					if (params.stage == 3) n = 4;
					if (params.stage == 4) n = params.typePlay + 8;
					if (params.stage == 6) n = 12;
					if (params.stage == 8) n = 13;
					if (params.stage == 11) n = 14;
			}
			if (n >= 0) {
				// Darkens the 288x84 band at y 60, adds the frame to its right, then lays hint row
				// 0 and row n on top of it.
				images.pxBuffer.fillRectHalf(0, 60, 288, 84, 0x993300, -2);
				images.pxBuffer.draw(images.pxHintFrame, 288, 60);
				images.pxBuffer.draw(images.pxHint, 0, 60, 288, 84, 0, 0);
				images.pxBuffer.draw(images.pxHint, 0, 60, 288, 84, 0, 84*n);
			}

			// フェードイン
			drawFadeIn();

			// 解説表示
			if (n >= 0) {
				// Waits for a held button or click before closing the hint.
				while (sync.isRunning() && !(mouse.l || key.SHOT1 || key.SHOT2 || key.ENTER))
					sync.sleep();

				// Fourteen steps restore 3-pixel rows from pxField, moving inward from both edges:
				// rows 60..101 from the top and 102..143 from the bottom, which together cover the
				// 84-pixel band. The white half-fill between them shrinks by 6 pixels a step, from
				// 78 to 0.
				for (n = 0; n < 14 && sync.isRunning(); n++) {
					images.pxBuffer.draw(images.pxField, 0, 60+n*3, WIDTH, 3, 0, 60+n*3);
					images.pxBuffer.draw(images.pxField, 0, 141-n*3, WIDTH, 3, 0, 141-n*3);
					images.pxBuffer.fillRectHalf(0, 63+n*3, WIDTH, 78-n*6, 0xffffff, -1);
					images.drawBuffer();
					sync.sleep();
				}
			}

			// 速度調整停止
			countNotAdjust = 90;

			// 成功
			return true;
		} else
			return false;
	}

	// フォーカスチェック
	public void checkFocus() {
		// フォーカス取得
		int w = 132;
		// Centres a 132x12 text box: x = 192 - 66 = 126, y = 192 - 6 = 186.
		int h = 12;
		int x = WIDTH/2 - w/2;
		int y = HEIGHT/2 - h/2;
		// Without focus, the panel is shown and the loop blocks until focus returns, then until
		// buttons are released, so the focusing click is not read as game input.
		if (!key.isFocus()) {
			images.pxBuffer.fillRectHalf(x - 8, y - 8, w + 16, h + 16, 0x000000, -2);
			images.pxBuffer.drawRect(x-1 - 8, y-1 - 8, w+2 + 16, h+2 + 16, 0x000099);
			images.pxBuffer.drawRect(x   - 8, y   - 8, w   + 16, h   + 16, 0x0066cc);
			images.pxBuffer.drawRect(x+1 - 8, y+1 - 8, w-2 + 16, h-2 + 16, 0x99ccff);
			images.pxBuffer.drawRect(x+2 - 8, y+2 - 8, w-4 + 16, h-4 + 16, 0x0066cc);
			images.pxBuffer.drawRect(x+3 - 8, y+3 - 8, w-6 + 16, h-6 + 16, 0x000099);
			images.drawString(images.pxBuffer, "CLICK HERE!", x, y);
			images.drawBuffer();
			while (sync.isRunning() && !key.isFocus()) sync.sleep();
			while (sync.isRunning() && (mouse.l || key.SHOT1 || key.SHOT2)) sync.sleep();
		}

		key.trans();

		// 倍速
		if (key.nTAB) {
			// Toggles double speed by halving the frame time, e.g. 20 becomes 10.
			rapid = !rapid;
			sync.setSynchroTime(rapid ? slow/2 : slow);
		}

		// 自動速度調整
		if (++count % 32 == 0 && countNotAdjust <= 0) {
			int n = images.getFPS();
			if (rapid) n /= 2;
			if (n > 15 && n < 31 && slow > 6) {
				slow--;
				sync.setSynchroTime(rapid ? slow/2 : slow);
			}
			if (n > 32 && slow < 40) {
				slow++;
				sync.setSynchroTime(rapid ? slow/2 : slow);
			}
		}
		if (countNotAdjust > 0) countNotAdjust--;
	}

	// 画面フェードイン
	public void drawFadeIn() {
		// Snapshots the current buffer, blacks it out, then reveals the snapshot through growing
		// half-blended squares.
		PixelSprite sp = new PixelSprite(this, WIDTH, HEIGHT);
		if (sp == null) return;
		sp.draw(images.pxBuffer, 0, 0);
		images.pxBuffer.fillRect(0, 0, WIDTH, HEIGHT, 0);
		// Nineteen frames (n = 0, 2 .. 36); squares of side 2n are centred on every other 32-pixel
		// grid point, and odd rows start one cell earlier, giving a checkerboard. The final full
		// copy leaves the exact image behind.
		for (int n = 0;  n < 37 && sync.isRunning(); n += 2) {
			for (int b = -1; b <= HEIGHT/32+1; b++)
				for (int a = -(b&1); a <= WIDTH/32+1; a += 2)
					images.pxBuffer.drawHalf(sp, a*32-n, b*32-n, n+n, n+n,
						a*32-n, b*32-n, -1);
			if (n == 36) images.pxBuffer.draw(sp, 0, 0);
			images.drawBuffer();
			sync.sleep();
		}
		countNotAdjust = 90;
	}

	// 画面フェードアウト
	public void drawFadeOut() {
		// Same checkerboard of growing squares as drawFadeIn, but half-filled black, ending in a
		// solid black screen.
		for (int n = 0;  n < 37 && sync.isRunning(); n += 2) {
			for (int b = -1; b <= HEIGHT/32+1; b++)
				for (int a = -(b&1); a <= WIDTH/32+1; a += 2)
					images.pxBuffer.fillRectHalf(a*32-n, b*32-n, n+n, n+n, 0, -1);
			if (n == 36) images.pxBuffer.fillRect(0, 0, WIDTH, HEIGHT, 0);
			images.drawBuffer();
			sync.sleep();
		}
		countNotAdjust = 90;
	}

	// タイトル
	public void loopTitle() {

		int bot, exit;

		// イメージ読み込み
		PixelSprite tl;

		// タイトル風文字列
		images.pxField.fillRect(0, 0, WIDTH, HEIGHT, 0xffffff);
		tl = images.getPixelSprite(20);
		images.pxField.draw(tl, 0, 12);
		tl = images.getPixelSprite(29);
		images.pxField.draw(tl, 0, 132);

		// 初期描画
		images.pxBuffer.draw(images.pxField,0,0);
		drawFadeIn();

		// キー待ち
		exit = bot = 0;
		while (sync.isRunning()) {

			// フォーカスチェック
			checkFocus();

			images.pxBuffer.draw(images.pxField,0,0);
			// Blinks the prompt: shown for 20 frames, hidden for 20.
			if (bot%40 < 20) images.drawString(images.pxBuffer, "PUSH SPACE KEY OR CLICK!", 48, 128);
			images.drawBuffer();
			sync.sleep();
			bot++;
			// Leaves only once input is released after a press, so the press does not carry into
			// the next screen as a fresh one.
			if (mouse.l || key.nSHOT1 || key.nSHOT2 || key.nENTER) exit = 1;
			else if (exit == 1) break;
		}

		drawFadeOut();
	}

	// ステージセレクト
	public void loopSelect() {

		int sel, sel_o;          // 選択番号（0-3）
		int plt;                 // 対戦管理
		int px, py;              // マウス座標
		PixelSprite tl, tlb;     // タイトル風文字列, バナー

		// イメージ読み込み
		tl = images.getPixelSprite(21);
		tlb = images.getPixelSprite(22);
		tlb.setTransColor(tlb.getPixel(0, 0));

		sel = 0;            // 無選択
		sel_o = -1;         // 未描画
		plt = 0;            // 対戦なし
		px = py = 0;        // マウス座標初期化
		countNotAdjust = 40;
		while (sync.isRunning()) {

			// フォーカスチェック
			checkFocus();

			// マウスの反応
			if (Math.abs(mouse.x - px) > 4 || Math.abs(mouse.y - py) > 4) {
				px = mouse.x;
				py = mouse.y;
				sel = 0;
				if (mouse.x >= 12 && mouse.x < 192 && mouse.y >= 24 && mouse.y < 96) sel = 1;
				if (mouse.x >= 12 && mouse.x < 144 && mouse.y >= 120 && mouse.y < 192) sel = 2;
				if (mouse.x >= 12 && mouse.x < 144 && mouse.y >= 216 && mouse.y < 288) sel = 3;
			}

			// 矢印キーで選択変更
			if (key.rLEFT || key.rUP)   sel = ((sel+ 3) & 3);
			if (key.rRIGHT || key.rDOWN) sel = ((sel+ 1) & 3);

			// Redraws only when the selection changes; plt maps choices 1, 2, 3 to play types 3,
			// 1, 2 and picks the 192-pixel banner row at 192 * plt.
			if (sel_o != sel) {

				// 選択が変わった場合はステージ描画
				// バナー
					if (sel == 0) plt = 0;
					if (sel == 1) plt = 3;
					if (sel == 2) plt = 1;
					if (sel == 3) plt = 2;
				images.pxField.draw(tl, 0, 0);
				images.pxField.draw(tlb, 168, 168, 204, 192,
					0, 192*plt);

				countNotAdjust = 40;

				// 未選択
				if (sel != 1) images.pxField.fillRectHalf(12, 24, 180, 72, 0x606060, -2);
				if (sel != 2) images.pxField.fillRectHalf(12, 120, 132, 72, 0x606060, -2);
				if (sel != 3) images.pxField.fillRectHalf(12, 216, 132, 72, 0x606060, -2);

				// The first composition triggers the fade-in, after the field is ready.
				if (sel_o == -1) {
					// 初期描画
					images.pxBuffer.draw(images.pxField,0,0);
					drawFadeIn();
				}

				sel_o = sel;
			}

			// クリックで読み込み
			if ((mouse.l || key.nSHOT1 || key.nSHOT2 || key.nENTER) && sel > 0) break;

			images.pxBuffer.draw(images.pxField,0,0);
			images.drawBuffer();
			sync.sleep();
		}

		params.typePlay = plt;

		drawFadeOut();
	}

	// メインループ
	public void loopMain() {

		// ステージループ
		while (sync.isRunning() && initializeStage(params.stage)) {

			// プレイヤーループ
			while (sync.isRunning()) {

				// フォーカスチェック
				checkFocus();

				// ESC
				if (key.ESC) {
					while (key.ESC && sync.isRunning()) sync.sleep();
					while (!key.ESC && sync.isRunning()) sync.sleep();
					while (key.ESC && sync.isRunning()) sync.sleep();
				}

				// 操作1
				params.move();

				// エンカウント
				params.encount();

				// 揺れる
				params.shockY += params.shockV;
				params.shockV += 1;
				if (params.shockY > 0) params.shockV = params.shockY = 0;

				images.pxBuffer.draw(images.pxField,0,params.shockY);
				images.drawChar(params);
				images.drawState(params);
				images.drawBuffer();
				sync.sleep();

				// ステージが変わったら戻る
				if (params.mode != 1) break;
			}
			// Game over ends this call and returns to the title; otherwise the clear screen runs
			// and play moves on, with stage 11 as the last.
			if (params.mode == 3) {
				if (sync.isRunning()) loopGameOver();

				// タイトルへ
				break;
			} else if (sync.isRunning()) loopClear();

			// 次のステージへ
			params.stage++;
			if (params.stage > 11) {
				if (sync.isRunning()) loopClearAll();
				break;
			}
		}
	}

	// クリア画面
	public void loopClear() {

		// 1,2プレイヤー取得
		ParamData p1 = params.player1;
		ParamData p2 = params.player2;

		drawFadeOut();
		// Only stage type 2 shows a result screen; every clear adds stock below.
		if (params.typeStage == 2) {

			images.pxField.draw(images.getPixelSprite(1), 0, 0);
			for (int c = 0; c < 32; c++)
				images.pxField.draw(images.pxFloor[2][0], c*12, 292);

			// Picks the hint row and poses: solo wins (countEnemy 0) give row 5 or 6, remaining
			// enemies give 7, a versus clear gives 5 when player 1 has more coins and 6 otherwise
			// (ties too), and a versus with enemies left gives 8.
			int n = -1;
			if (params.typePlay == 1) {
				p1.x = 192;
				p1.y = 192+60+12;
				n = params.countEnemy == 0 ? 5 : 7;
				p1.image = images.pxPlayer[0][n==5 ? 14 : 0];
			} else if (params.typePlay == 2) {
				p2.x = 192;
				p2.y = 192+60+12;
				n = params.countEnemy == 0 ? 6 : 7;
				p2.image = images.pxPlayer[1][n==6 ? 8 : 14];
			} else {
				p1.x = 128;
				p1.y = 192+60+12;
				p2.x = 256;
				p2.y = 192+60+12;
				if (params.countEnemy == 0) {
					n = params.state1.coin > params.state2.coin ? 5 : 6;
					p1.image = images.pxPlayer[0][n==5 ? 14 : 12];
					p2.image = images.pxPlayer[1][n==6 ? 8 : 13];
				} else {
					n = 8;
					p1.image = images.pxPlayer[0][10];
					p2.image = images.pxPlayer[1][10];
				}
			}

			images.pxField.fillRectHalf(0, 60, 288, 84, 0x993300, -2);
			images.pxField.draw(images.pxHintFrame, 288, 60);
			images.pxField.draw(images.pxHint, 0, 60, 288, 84, 0, 0);
			images.pxField.draw(images.pxHint, 0, 60, 288, 84, 0, 84*n);

			// キー待ち
			for (n = 0; sync.isRunning(); n++) {

				images.pxBuffer.draw(images.pxField,0,0);
				if (params.typePlay != 2 && params.state1.stock > -1) {
					images.pxBuffer.draw(p1.image, p1.x-22, p1.y-16-12);
					for (int c = 0; c < params.state1.coin; c++)
						images.pxBuffer.draw(images.pxCoin[(c*3+(n/2))&3],
							p1.x-12+(int)(Math.sin(n*0.03+c*Math.PI*2.0/params.state1.coin)*50.0),
							p1.y-12+(int)(Math.cos(n*0.03+c*Math.PI*2.0/params.state1.coin)*50.0));
				}
				if (params.typePlay != 1 && params.state2.stock > -1) {
					images.pxBuffer.draw(p2.image, p2.x-22, p2.y-8-12);
					for (int c = 0; c < params.state2.coin; c++)
						images.pxBuffer.draw(images.pxCoin[(c*3+(n/2))&3],
							p2.x-12+(int)(Math.sin(n*0.03+c*Math.PI*2.0/params.state2.coin)*50.0),
							p2.y-12+(int)(Math.cos(n*0.03+c*Math.PI*2.0/params.state2.coin)*50.0));
				}

				// The fade-in starts once the first frame is composed.
				if (n == 0) drawFadeIn();
				images.drawBuffer();
				countNotAdjust = 90;
				checkFocus();
				if (mouse.l || key.SHOT1 || key.SHOT2 || key.ENTER) break;
				sync.sleep();
			}

			drawFadeOut();
		}

		// Only players taking part gain stock.
		if (params.typePlay != 2) params.state1.stock++;
		if (params.typePlay != 1) params.state2.stock++;
	}

	// 全クリ
	public void loopClearAll() {

		int bot;

		PixelSprite tl;              // タイトル風文字列, バナー

		// タイトル風文字列
		tl = images.getPixelSprite(20);
		images.pxField.draw(tl, 0, 12);
		tl = images.getPixelSprite(29);
		images.pxField.draw(tl, 0, 0);

		// 初期描画
		images.pxBuffer.draw(images.pxField,0,0);
		countNotAdjust = 40;
		bot = 0;
		while (sync.isRunning()) {

			// フォーカスチェック
			checkFocus();

			images.pxBuffer.draw(images.pxField,0,0);
			// On the first frame only, fades in and asks the browser to open clear.html beside the
			// code base in a window named GameClearPage; failures are ignored.
			if (bot == 0) {
				drawFadeIn();

				// クリアページへ
				AppletContext ac = this.getAppletContext();
				try {
					try {
						ac.showDocument(new URL(this.getCodeBase() + "clear.html"), "GameClearPage");
					} catch (MalformedURLException ex) {
					}
				} catch (Exception error) {
				}

				images.pxBuffer.draw(images.pxField,0,0);
				countNotAdjust = 60;
			}
			images.drawBuffer();
			sync.sleep();
			bot++;
			if (mouse.l || key.SHOT1 || key.SHOT2 || key.ENTER) break;
		}

		drawFadeOut();
	}


	// ゲームオーバー画面
	public void loopGameOver() {

		// 現在の画面を保存
		PixelSprite sp;

		sp = new PixelSprite(this, WIDTH, HEIGHT);
		sp.draw(images.pxBuffer, 0, 0);

		// Stage 99 is loaded just to build the game-over field into pxField, then the real stage
		// number is put back.
		int n = params.stage;
		params.stage = 99;
		maps.initializeStage(params, images);
		params.stage = n;

		// Blends the game-over field over the saved screen at levels 0..252 in steps of 3, two
		// sleeps each, then fades it out against black at descending levels.
		for (n = 0; n < 255 && sync.isRunning(); n += 3) {
			images.pxBuffer.draw(sp, 0, 0);
			images.pxBuffer.drawDest(images.pxField, 0, 0, n);
			images.drawBuffer();
			sync.sleep();
			sync.sleep();
		}
		for (n = 0; n < 255 && sync.isRunning(); n += 5) {
			images.pxBuffer.fillRect(0, 0, WIDTH, HEIGHT, 0);
			images.pxBuffer.drawDest(images.pxField, 0, 0, 255-n);
			images.drawBuffer();
			sync.sleep();
			sync.sleep();
		}

		countNotAdjust = 60;
	}
}
