//------------------------------------------------------
//パラメータ管理クラス
//------------------------------------------------------

public class ParamManager {
	/**
	 * Total entity slots; every per-frame scan below walks indices 0 to 69, so this size bounds
	 * how many sprites, effects and enemies can exist at once.
	 */
	public static final int MAX_DATA = 70;		//パラメータデータ数
	/**
	 * Slots below this index are fixed roles wired up in the constructor; getSpaceData only hands
	 * out slots 20 to 69, so up to 50 dynamic entities exist at once.
	 */
	public static final int INDEX_OTHER = 20;	//汎用データの最初の番号
	
	public int mode;									//モード
	public int typePlay;								//プレイタイプ　0:デモ1:プレイ1人 2:プレイ2人 3:プレイ協力
	public int typeStage;								//ステージタイプ 1:1面 2:2面 3:ボス面
	public int stage;									//現在の面
	public int stageDisp;								//面の表示
	public int scoreTop;								//現在のハイスコア
	
	public ParamData[] datas;							//パラメータデータ配列
	public ParamData player1;							//プレイヤー1
	public ParamData player2;							//プレイヤー2
	public ParamData pipe0;							//敵出現パイプ0（左）
	public ParamData pipe1;							//敵出現パイプ1（右）
	public ParamData pipe2;							//敵退出パイプ2
	public ParamData pipe3;							//敵退出パイプ3
	public ParamData well1;							//水面
	public ParamData well2;							//タイム表示
	public ParamData boss1;							//敵のボス
	public ParamData boss2;							//敵のボスのガイコツ
	public ParamData bossWord;							//教世主の言い訳
	
	public SynchroWait2 sync;							//同期管理クラス
	public MouseChecker mouse;							//マウス管理クラス
	public KeyFlagTable key;							//キー状態管理クラス
	public MapManager maps;							//マップ管理クラス
	/**
	 * Indexed as map[column][row]; entity code converts pixels to cells with x / 12 and y / 12
	 * plus small offsets such as 7, 8 and 9, so a value above 0 means a solid cell.
	 */
	public int[][] map;								//ステージマップ配列
	public int[] tableEnemy;							//敵出現パータン
	/**
	 * Circular buffer of packed spawn codes; a code's value modulo 1000 being below 100 sends the
	 * spawn out of the left pipe, otherwise the right one.
	 */
	public int[] queueEnemy;							//敵出現キュー
	/**
	 * Push and pop indices wrap modulo 100; equal values mean the queue is empty.
	 */
	public int queuePush = 0;							//敵出現キュー：プッシュ
	public int queuePop = 0;							//敵出現キュー：ポップ
	public int queueWait = 0;							//敵出現待機時間
	/**
	 * Hundreds part selects the tableEnemy entry and the low two digits are a sub-step; an entry
	 * is read when the low digits reach 59.
	 */
	public int countEnemyTable = 0;					//次回の敵出現パータン
	/**
	 * While non-zero it blocks queued spawns and fire spawns; move counts it down and switches
	 * mode to 2 when it reaches 0.
	 */
	public int clearWait = 0;							//クリア待機時間
	/**
	 * Checked in move for stage clear and in the enemy movers, which force full speed when it
	 * equals 1.
	 */
	public int countEnemy;								//敵の残り数
	public int countTime;								//残り時間
	public ImageManager images;						//イメージ管理クラス
	public SoundManager sounds;						//サウンド管理クラス
	public StateData state1;							//プレイヤー１の状態
	public StateData state2;							//プレイヤー２の状態
	public StateData state3;							//全体の状態
	public int[] tableScore;							//スコアテーブル
	public int width;									//画面サイズ：ゲーム表示領域
	public int height;									//画面サイズ：ゲーム表示領域
	/**
	 * Only read here as a gate in checkPowerBlock (a block hit is tested only while it is 0); both
	 * values are set on a power block hit.
	 */
	public int shockY;									//頭を打つ時のショック用
	public int shockV;									//頭を打つ時のショック用
	public int maxEnemy;							//敵の最大数
	
	//フラグ
	public static final int mvNull = 0;			//何もしない
	public static final int mvPlayer1 = 1;		//移動 プレイヤー１
	public static final int mvPlayer2 = 2;		//移動 プレイヤー２
	public static final int mvPlayer1Lost = 3;	//移動 プレイヤー１やられた場合
	public static final int mvPlayer2Lost = 4;	//移動 プレイヤー２やられた場合
	public static final int mvDust = 5;			//移動 塵エフェクト
	public static final int mvScore = 6;		//移動 スコア表示
	public static final int mvWell = 7;			//移動 水面エフェクト
	public static final int mvDummy = 9;		//移動 ダミー
	public static final int mvChain = 11;		//移動 連鎖時の敵
	public static final int mvCoin = 12;		//移動 コイン
	public static final int mvPower = 13;		//移動 パワーブロック
	public static final int mvAttack = 14;		//移動 床の攻撃エフェクト
	public static final int mvInOut = 15;		//移動 出入り処理
	public static final int mvFire = 20;		//移動 火の玉
	public static final int mvEnemy0 = 30;		//移動 敵0
	public static final int mvEnemy1 = 31;		//移動 敵1
	public static final int mvEnemy2 = 32;		//移動 敵2
	public static final int mvEnemy9 = 39;		//移動 敵9
	public static final int mvBoss1 = 41;		//移動 敵のボス
	public static final int mvVideo = 42;		//移動 ビデオ
	public static final int mvBossWord = 43;	//移動 教世主の言い訳
	
	//コンストラクタ
	public ParamManager() {
		//パラメータデータ配列
		//  0:なし
		//  1:しんちゃん1Ｐ
		//  2:しんちゃん2Ｐ
		//  3:敵出現パイプ0
		//  4:敵出現パイプ1
		//  5:敵退出パイプ2
		//  6:敵退出パイプ3
		// 10:教世主の言い訳
		// 11:教世主
		// 12:教世主のガイコツ
		// 13:タイム表示
		// 14:水面
		// 20-69:汎用（getSpaceDataで割り当て）
		datas = new ParamData[MAX_DATA];
		// Each slot owns a permanent ParamData object, so the named fields below are aliases to
		// fixed slots and stay valid for the life of the manager.
		for (int i = 0; i < MAX_DATA; i++) datas[i] = new ParamData();
		player1 = datas[1];
		player2 = datas[2];
		pipe0 = datas[3];
		pipe1 = datas[4];
		pipe2 = datas[5];
		pipe3 = datas[6];
		well1 = datas[14];
		well2 = datas[13];
		boss1 = datas[11];
		boss2 = datas[12];
		bossWord = datas[10];
		state1 = new StateData();
		state2 = new StateData();
		state3 = new StateData();
		tableScore = new int[6];
		// Indexed by entryScore: 0 is used for fire, 1 for coins and the first kick, 2 and up by
		// chain combos, with combo 5 worth 2500.
		tableScore[0] = 250;
		tableScore[1] = 500;
		tableScore[2] = 750;
		tableScore[3] = 1000;
		tableScore[4] = 1500;
		tableScore[5] = 2500;
		//敵出現パータンテーブル：1ステージ分が3200,先頭が100の位
		tableEnemy = new int[100];
		queueEnemy = new int[100];
	}
	
	//空きデータの取得
	//   : ParamData : 空きパラメータデータの参照，無ければnull
	public ParamData getSpaceData() {
		// Returns the first generic slot whose action is mvNull; the slot stays free until the
		// caller sets action, so a caller must set it before asking again or it gets the same slot
		// back.
		for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
			if (datas[i].action == mvNull)
				return datas[i];
		}
		// Null means all 50 generic slots are busy; every caller checks for null and skips the
		// spawn.
		return null;
	}
	
	//当たり判定
	//   : ParamData : 判定1
	//   : ParamData : 判定2
	//   : boolean : true:あたっている
	private boolean checkCrash(ParamData pd1, ParamData pd2) {
		// Each box is centred on x,y, shifted by cxAttack/cyAttack, with half extents from integer
		// division, so an odd width of 5 gives a half width of 2.
		int x1 = pd1.x - pd1.widthAttack / 2 + pd1.cxAttack;
		int y1 = pd1.y - pd1.heightAttack / 2 + pd1.cyAttack;
		int x2 = pd1.x + pd1.widthAttack / 2 + pd1.cxAttack;
		int y2 = pd1.y + pd1.heightAttack / 2 + pd1.cyAttack;
		int x3 = pd2.x - pd2.widthAttack / 2 + pd2.cxAttack;
		int y3 = pd2.y - pd2.heightAttack / 2 + pd2.cyAttack;
		int x4 = pd2.x + pd2.widthAttack / 2 + pd2.cxAttack;
		int y4 = pd2.y + pd2.heightAttack / 2 + pd2.cyAttack;
		// Strict comparisons mean boxes that only touch at an edge do not collide; a box with zero
		// width or height still hits when its point lies strictly inside the other box.
		return x1 < x4 && x2 > x3 && y1 < y4 && y2 > y3;
	}
	
	//出現時の処理
	public void encount() {
		for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
			ParamData pd = datas[i];
		}
	
		for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
			ParamData pd = datas[i];
		}
	}

	//頭を打ったときに攻撃判定を出す
	void checkHeadAttack(int xChip, int yChip, int b) {
		// Cell values 10 to 14 are the bumpable blocks; the value minus 10 later picks the floor
		// image row for the attack effect.
		if ((map[xChip][yChip]) >= 10 && map[xChip][yChip] < 15) {			//当たり判定アリブロックか/?
			if (map[xChip][yChip-1] < 10) {		//ブロックの上に無いかをチェック
				ParamData pd1;
				if ((pd1 = getSpaceData()) == null) return;
				pd1.action = ParamManager.mvAttack;
				// Center effect sits one chip (12 px) right of the left neighbour's position; for
				// xChip 10 the three effects land at x 18, 30 and 42.
				pd1.x = xChip*12 - 102 + 12; 			
				pd1.y = yChip*12 - 85;
				pd1.c = map[xChip][yChip] - 10;
				pd1.b = b;
				// The neighbour effects carry u of -1 or 1, which mvAttack uses both to pick its
				// image column and to push enemies and players sideways.
				if (map[xChip-1][yChip] >= 10 && map[xChip-1][yChip] < 15) {	//左にもブロックがあるか/?
					if ((pd1 = getSpaceData()) == null) return;
					pd1.action = ParamManager.mvAttack;
					pd1.x = xChip*12 - 102;
					pd1.y = yChip*12 - 85;
					pd1.c = map[xChip-1][yChip] - 10;
					pd1.u = -1;		//左方向
					pd1.b = b;
				}
				if (map[xChip+1][yChip] >= 10 && map[xChip+1][yChip] < 15) {	//右にもブロックがあるか/?
					if ((pd1 = getSpaceData()) == null) return;
					pd1.action = ParamManager.mvAttack;
					pd1.x = xChip*12 - 102 + 24;
					pd1.y = yChip*12 - 85;
					pd1.c = map[xChip+1][yChip] - 10;
					pd1.u = 1;		//右方向
					pd1.b = b;
				}
			}
		}
	}

	//パワーブロックの処理　飛んでいるコインもふくむ
	//   : ParamData : プレイヤーパラメータデータ
	public void checkPowerBlock(ParamData pd1) {

		//状態の取り出し　1P 2P のスコア加算に使う
		StateData st = (pd1.action == mvPlayer1)? state1: state2;

		//頭ヒットテスト　まず上のパワーブロック
		if (shockY == 0) {
			// The loop index is kept outside the loop so the code after it can tell whether a
			// power block was hit: a break leaves i below MAX_DATA.
			int i;
			for (i = INDEX_OTHER; i < MAX_DATA; i++) {
				ParamData pd2 = datas[i];
				if (pd2.action == mvPower) {
					// The player's x must lie within 12 px either side of the block and its y
					// within the 60 px below it.
					if (pd1.x >= pd2.x - 12 && pd1.x < pd2.x + 12 && 
						pd1.y > pd2.y && pd1.y < pd2.y + 60) {
						shockY = 0;
						shockV = -4;
						//shockYとshockVでブロックのゆれをつくる
						pd2.d--;
						// Three hits (mvPower sets d to 3) remove the block: its two map cells are
						// emptied and the slot is freed, and the player's vertical speed is
						// zeroed.
						if (pd2.d == 0) {
							map[pd2.x/12 + 7][pd2.y/12 + 7] = 0;
							map[pd2.x/12 + 8][pd2.y/12 + 7] = 0;
							pd2.clear();
							pd1.v = 0;
						}
						break;
					}
				}
			}
			
			//コインとかブロックとかへのヒットのテスト
			//最初に一旦ジャンプ
			if (i != MAX_DATA) {
				if (player1.action == mvPlayer1 && map[player1.x / 12 + 8][player1.y / 12 + 9] > 0) {
					player1.j = true;
					player1.v = -6;
				}
				if (player2.action == mvPlayer2 && map[player2.x / 12 + 8][player2.y / 12 + 9] > 0) {
					player2.j = true;
					player2.v = -6;
				}
				//ファイヤーの処分
				for (int j = INDEX_OTHER; j < MAX_DATA; j++) {
					ParamData pd2 = datas[j];
					if (pd2.action == mvFire && map[pd2.x / 12 + 8][pd2.y / 12 + 9] > 0) {
						// Fire scores table entry 0 (250) and is turned into a dust effect;
						// resetting c and t restarts the dust animation.
						entryScore(st, 0, pd2.x, pd2.y);
						pd2.action = mvDust;
						pd2.c = 0;
						pd2.t = 0;
					}
					if (pd2.action == mvCoin && map[pd2.x / 12 + 8][pd2.y / 12 + 9] > 0) {
						// Coins knocked this way score table entry 2 (750) for the player who hit
						// the block.
						entryScore(st, 2, pd2.x, pd2.y);
						pd2.action = mvDust;
						pd2.c = 0;
						pd2.t = 0;
					}
					// Only enemies that are not already rising fast (v >= -2) and are standing on
					// solid ground are affected.
					if (pd2.action >= mvEnemy0 && pd2.action <= mvEnemy9 && pd2.v >= -2 && 
					   	map[pd2.x / 12 + 8][pd2.y / 12 + 9] > 0) {
						// d below 2 means upright or rolling: such an enemy is flipped to d 2 and
						// the hitting player gets 10 points; a flipped enemy (d 2) is set upright
						// again.
						if (pd2.d < 2) {
							pd2.v = -6;
							// A type-1 enemy in state 0 goes to rolling state 1 instead of
							// flipping; its direction is saved in u and restored by mvEnemy1 when
							// it lands.
							if (pd2.action == mvEnemy1 && pd2.d == 0) {		//1のタルは回転状態へ
								pd2.d = 1;
								pd2.e = 1;
								pd2.u = pd2.i;		//移動方向保存
								pd2.i = 0;			//移動停止
							}
							else {
								pd2.d = 2;
								pd2.u = 0;
								pd1.t = 0;
								entryScore(st, -10, 0, 0);
							}
						}
						else {
							pd2.v = -6;
							pd2.d = 0;
							pd1.t = 0;
						}
					}
				}
			}
		}
	}
	
	//スコア処理
	public void entryScore(StateData st, int index, int x, int y) {
		// A negative index is a raw amount: -10 adds 10 points and shows no popup.
		if (index < 0) st.score -= index;				//負の値は絶対値をそのまま加算
		else {
			// Indexes past the table are clamped to the last entry, so combo values above 5 still
			// score 2500.
			if (index >= tableScore.length) index = tableScore.length - 1;
			st.score += tableScore[index];
			ParamData pd1;
			// A popup is spawned only for non-negative coordinates and when a slot is free; the
			// score is added either way, and the popup image uses the clamped index.
			if (x >= 0 && y >= 0 && (pd1 = getSpaceData()) != null) {
				pd1.action = mvScore;
				pd1.x = x;
				pd1.y = y;
				pd1.image = images.pxScore[index];
			}
		}
		//ハイスコアチェック
		if (state3.score < st.score) state3.score = st.score;
	}
	
	//乱数取得
	//   int : 最大値：0 から最大値 - 1
	//   ：int : 乱数
	public static int rnd(int max) {
		// Math.random is in [0,1), so the result ranges from 0 to max - 1; rnd(6) returns 0 to 5.
		return (int) Math.floor(Math.random() * max);
	}
	
	//敵出現キュー登録
	public void entryQueue(int e) {
		// Pushing into an empty queue restarts the spawn delay, so the first queued entity appears
		// 30 frames later.
		if (queuePush == queuePop) queueWait = 30;
		queueEnemy[queuePush] = e;
		// The push index wraps at 100 to match the array size.
		queuePush = (queuePush + 1) % 100;
	}

	//移動処理
	public void move() {
		
		//敵出現パイプ出入り処理
		if (queuePush == queuePop) {				//キューが空のとき
			// Counts live enemies plus anything in the pipe transition, so pipe traffic counts
			// against maxEnemy.
			int nowEnemy = 0;
			for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
				ParamData pd1 = datas[i];
				if ((pd1.action >= mvEnemy0 && pd1.action <= mvEnemy9) || pd1.action == mvInOut) nowEnemy++;
			}
			// The table advances only while enemies are below the limit, so a full screen pauses
			// the spawn schedule.
			if (nowEnemy < maxEnemy) {					//敵が最大数以下のとき
				countEnemyTable++;
				// Wraps after 3200 frames of counting, so the 33 entries 0 to 32 are replayed in a
				// loop.
				if (countEnemyTable > 3200) 	countEnemyTable = 0;
				// For example, the counter going from 158 to 159 reads tableEnemy[1] and queues
				// its value.
				if (countEnemyTable % 100 == 59) {
					// A zero entry steps the counter back to 58, so the same entry is read again
					// on the next frame.
					if (tableEnemy[countEnemyTable / 100] == 0)		countEnemyTable--;
					else 					entryQueue(tableEnemy[countEnemyTable / 100]);
				}
			}
		} else {								//キューがあるとき
			// While the queue holds entries the table counter creeps forward only up to the 50
			// mark of its current hundred, so it cannot reach the next read point until the queue
			// drains.
			queueWait--;
			if (countEnemyTable % 100 < 50) 	countEnemyTable++;
			if (queueWait <= 0) {
				ParamData pd1;
				// A spawn needs a free slot and no pending clear; otherwise it retries after 10
				// frames without popping the entry.
				if ((pd1 = getSpaceData()) != null && clearWait == 0) {
					pd1.action = ParamManager.mvInOut;
					pd1.c = queueEnemy[queuePop];
					// The packed code's hundreds digit picks the pipe: for example 2031 comes out
					// of the left pipe moving right, 2131 out of the right pipe moving left.
					if (queueEnemy[queuePop] % 1000 < 100) {	//左
						pd1.x = pipe0.x + 22;
						pd1.y = pipe0.y - 26;
						pd1.i = 1;
					} else {						//右
						pd1.x = pipe1.x - 22;
						pd1.y = pipe1.y - 26;
						pd1.i = -1;
					}
					queueWait = 30;
					queuePop = (queuePop + 1) % 100;
				} else {
					// Retry delay when no slot is free or a clear is pending.
					queueWait = 10;
				}
			}
		}

		//個別の移動処理
		for (int i = 0; i < MAX_DATA; i++) {
			// Fixed slots 0 to 19 are moved too, so players, pipes and the boss run through the
			// same dispatcher as generic entities.
			ParamData pd = datas[i];
			if (pd.action != mvNull) {
				move(pd);
			}
		}

		//プレイ時間の処理
		if (typeStage == 1) {
			// Stage type 1 counts time upward; every 900 frames a fireball is spawned.
			countTime++;
			//火敵出現処理
			if (countTime % 900 == 0 && clearWait == 0 && typeStage == 1) {
				// Fire speed grows by one every 900 frames, capped at 6 and at the stage number;
				// at countTime 2700 on stage 2 the speed is 2.
				int speed = countTime/900;
				if (speed > 6)	speed = 6;
				if (speed > stage) speed = stage;		//ステージ数が低い場合は最大もそこまでで
				ParamData pd1;
				if ((pd1 = getSpaceData()) != null) {
					pd1.action = ParamManager.mvFire;
					// The spawn column comes from countTime / 900 times 12345, modulo 32 cells,
					// times 12, plus 6; for the first fire (n = 1) it is 25 * 12 + 6 = 306.
					pd1.x = (countTime/900 * 12345) % 32 *12 + 6;		//ランダム出現
					pd1.y = 0;
					pd1.v = speed;			//縦の速度
					pd1.u = speed;			//横の速度
				}
			}
		}
		
		//プレイ時間の処理
		if (typeStage == 2 && clearWait == 0) {
			// Stage type 2 counts down; reaching 0 freezes both players as dummies and starts a
			// 60-frame clear wait.
			countTime--;
			if (countTime <= 0) {
				// Dummy has no case in the dispatcher, so the players stop being moved and drawn
				// states stay as they are.
				player1.action = mvDummy;
				player2.action = mvDummy;
				countTime = 0;
				clearWait = 60;
				for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
					ParamData pd1 = datas[i];
					//敵消去
					if (pd1.action == ParamManager.mvFire) {
						pd1.action = ParamManager.mvDust;
						pd1.bInitialize = false;
					}
				}
			}
		}
		
		//ゲームオーバーの処理
		if (state1.stock == -1 && state2.stock == -1) {
			// Both players must be out of stock (stock -1, set by the lost handlers) for mode 3.
			mode = 3;
		}

		//クリア/フラグ処理：敵が無くなったらクリア
		if (typeStage != 3 && countEnemy == 0 && clearWait == 0) {
			//ダミー化
			player1.action = mvDummy;
			player2.action = mvDummy;
			// The 90-frame clear wait also stops further queue spawns; coins, fire and in-pipe
			// entities are turned into dust.
			clearWait = 90;
			for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
				ParamData pd1 = datas[i];
				//敵消去
				if (pd1.action == ParamManager.mvCoin || pd1.action == ParamManager.mvFire || pd1.action == ParamManager.mvInOut) {
					pd1.action = ParamManager.mvDust;
					pd1.bInitialize = false;
				}
			}
		}
		// Counting down here covers clear waits set by both time-out, stage clear and the boss
		// death sequence.
		if (clearWait > 0) {
			clearWait--;
			if (clearWait == 0)  {
				mode = 2;
			}
		}
	}


		
	//個別の移動処理
	//   : ParamData : 移動先のパラメータデータ
	public void move(ParamData pd) {
		// Actions with no case (mvNull, mvDummy) do nothing here; the dispatcher is the only path
		// from move to the per-type handlers.
		switch (pd.action) {
			case mvPlayer1 :		 mvPlayer1(pd);			break;
			case mvPlayer2 :		 mvPlayer2(pd);			break;
			case mvPlayer1Lost :		 mvPlayer1Lost(pd);		break;
			case mvPlayer2Lost :		 mvPlayer2Lost(pd);		break;
			case mvDust :	 mvDust(pd);		break;
			case mvScore :   mvScore(pd);		break;
			case mvWell :	 mvWell(pd);		break;
			case mvChain :	 mvChain(pd);		break;
			case mvCoin :	 mvCoin(pd);		break;
			case mvPower :	 mvPower(pd);		break;
			case mvAttack :	 mvAttack(pd);		break;
			case mvInOut :	 mvInOut(pd);		break;
			case mvFire :	 mvFire(pd);		break;
			case mvEnemy0 :	 mvEnemy0(pd);		break;
			case mvEnemy1 :	 mvEnemy1(pd);		break;
			case mvEnemy2 :	 mvEnemy2(pd);		break;
			case mvBoss1 :   mvBoss1(pd);		break;
			case mvVideo :   mvVideo(pd);		break;
			case mvBossWord :   mvBossWord(pd);		break;
		}
	}
	
	//移動処理 プレイヤー１
	//   : ParamData : 移動先のパラメータデータ
	private void mvPlayer1(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			// State1 supplies the start position on the first frame after spawn or respawn, since
			// respawn clears the slot and resets bInitialize.
			pd1.bInitialize = true;
			pd1.x = state1.x;
			pd1.y = state1.y;
			pd1.e = mouse.x;
		}
		
		//キー処理
		boolean bJump = false;		//ジャンプ
		boolean bLeft = false;
		boolean bRight = false;
		
		//マウス処理
		if (typePlay == 1) {
			//マウスが動くかクリックされたらマウス操作を有効化
			if (Math.abs(pd1.e - mouse.x) > 5 || mouse.l) {
				// d is used here as a mouse-control flag: moving the mouse more than 5 px from the
				// last recorded x, or clicking, turns it on.
				pd1.e = mouse.x;
				pd1.d = 1;
			}
			if (pd1.d != 0) {
				// The player walks toward the cursor with an 8 px dead zone; the cursor within 6
				// px of either screen edge forces walking toward that edge.
				bLeft = (pd1.x > mouse.x + 8 || mouse.x < 6);
				bRight = (pd1.x < mouse.x - 8 || mouse.x > width - 6);
				bJump = mouse.l;
			}
		}
		
		//キーボード処理
		if (typePlay == 1 || typePlay == 3) {
			// Any key press turns mouse control off until the mouse moves again; in type 3 player
			// 1 uses only the keyboard because the mouse block is skipped.
			if (key.LEFT || key.RIGHT || key.JUMP || key.HIT || key.UP) pd1.d = 0;		//マウスを無効化
			bLeft |= key.LEFT;
			bRight |= key.RIGHT;
			bJump |= key.JUMP || key.HIT || key.UP;
		}
		
		//連続ジャンプ禁止
		if (!bJump)		pd1.c = 0;
		
		//ジャンプ処理と横移動処理
		if (!pd1.j) {						//飛び中でないなら
			
			// std is an AND mask on the frame counter t: 1 changes speed every second frame, 7 on
			// cell value 14 changes it only every eighth frame.
			int std = 1;
			//速度の計算，ジャンプ台の上なら特殊処理
			if (map[pd1.x / 12 + 8][pd1.y / 12 + 9] == 14)		std = 7;
			
			//水平移動
			if (bLeft) {
				pd1.i = -1;
				if (pd1.t > 15)	pd1.t = 0;
				// Speed steps by one toward -4 at most once per masked frame; t is reset above 15
				// so the walking counter stays in its 0 to 15 range.
				if (pd1.u > -4 && (pd1.t & std) == 0)	pd1.u--;		//剰余を使って遅延
			}else {
				//0への調整
				if (pd1.u < 0 && (pd1.t & std) == 0)	pd1.u++;
			}
			if (bRight) {
				pd1.i = 1;
				if (pd1.t > 15) pd1.t = 0;
				if (pd1.u < 4 && (pd1.t & std) == 0)	pd1.u++;		//剰余を使って遅延
			}else {
				//0への調整
				if (pd1.u > 0 && (pd1.t & std) == 0)	pd1.u--;
			}

			//ジャンプ処理
			if (bJump && pd1.c == 0) {
				// c latches the jump until the button is released (it is cleared when no jump
				// input is seen), so holding jump does not jump again on landing.
				pd1.j = true;
				pd1.v = -13;
				pd1.c = 1; 
			}
			
			//水平時：落下チェック
			if (map[pd1.x / 12 + 8][pd1.y / 12 + 9] <= 0) {				//真下が穴のとき
				// Walking off a ledge starts a fall with the current v, which is 0 after landing.
				pd1.j = true;
			}
		} else {							//ジャンプ中

			//ジャンプ移動＆頭ヒット処理
			if (pd1.v < -8 && map[pd1.x / 12 + 8][(pd1.y - 8)/ 12 + 4] > 0) {		//高速でつきあげられた場合
				// Caps upward speed at -8 when a solid cell lies just above, so a fast jump cannot
				// pass through a thin ceiling.
				pd1.v = -8;
			}
			// Tests the cell the head would reach this frame; a hit faster than -3 also bumps the
			// block from below.
			if (pd1.v < 0 && map[pd1.x / 12 + 8][(pd1.y + pd1.v + 4) / 12 + 4] > 0) {	//足場に当たったとき
				if (pd1.v < -3)		checkHeadAttack(pd1.x / 12 + 8, (pd1.y + pd1.v + 4) / 12 + 4, 1);
				// Snaps the head under the block; with y 60 and v -10, (60 - 10 + 15) / 12 * 12 -
				// 4 gives 56.
				pd1.y = (pd1.y + pd1.v + 11 + 4) / 12 *12 - 4;	//4足してブロックへの食い込みを許す
				if (pd1.v < -4) pd1.v = -4;
				checkPowerBlock(pd1);				//パワーブロックのチェック
			}else {							//問題なければ以下移動
				pd1.y += pd1.v;		
			}
			// Gravity adds 1 per frame up to a fall speed of 10.
			if (pd1.v < 10) 				pd1.v++;
			// Landing checks the cell the feet would reach; the snap rounds down to a row, so y
			// 100 with v 5 gives (94) / 12 * 12 + 11 = 95.
			if (pd1.v >= 0 && map[pd1.x / 12 + 8][(pd1.y + pd1.v  - 11) / 12+ 9] > 0) {//着地チェック
				pd1.y = (pd1.y + pd1.v - 11) / 12 *12 + 11;
				pd1.v = 0;
				pd1.j = false;
				pd1.t = 0;
			}
		}
		
		//着地部分、横方向のあたり処理
		if (pd1.u <= -4 && map[pd1.x / 12 + 7][pd1.y / 12 + 8] <= 0)	pd1.x--;
		// Horizontal motion is done one pixel at a time with a wall test before each pixel, so a
		// speed of -4 moves up to 4 px and stops at the first solid cell.
		if (pd1.u <= -3 && map[pd1.x / 12 + 7][pd1.y / 12 + 8] <= 0)	pd1.x--;
		if (pd1.u <= -2 && map[pd1.x / 12 + 7][pd1.y / 12 + 8] <= 0)	pd1.x--;
		// On the ground with no left input, touching a wall kills leftward speed so the player
		// does not keep pressing against it.
		if (pd1.u <= -1) {
			if (map[pd1.x / 12 + 7][pd1.y / 12 + 8] <= 0)				pd1.x--;
			else if (!bLeft && !pd1.j)					pd1.u = 0;
		}
		if (pd1.u >= 4 && map[pd1.x / 12 + 9][pd1.y / 12 + 8] <= 0)	pd1.x++;
		if (pd1.u >= 3 && map[pd1.x / 12 + 9][pd1.y / 12 + 8] <= 0)	pd1.x++;
		if (pd1.u >= 2 && map[pd1.x / 12 + 9][pd1.y / 12 + 8] <= 0)	pd1.x++;
		if (pd1.u >= 1) {
			if (map[pd1.x / 12 + 9][pd1.y / 12 + 8] <= 0)				pd1.x++;
			else if (!bRight && !pd1.j)					pd1.u = 0;
		}
		// The play field wraps horizontally at 384 px and vertically over 408 px between -12 and
		// 396.
		pd1.x = (pd1.x + 384) % 384;
		// Vertical wrap lets falling through the bottom reappear at the top and vice versa.
		if (pd1.y < -12)	pd1.y += 408;
		if (pd1.y > 396)	pd1.y -= 408;
		
		//パターン処理
		if (!pd1.j) {										//歩行移動
			if (!bLeft && !bRight) {								//歩行中でないのなら
				// Idle counter runs 0 to 1023; the ranges below pick idle animation frames at set
				// times in that cycle.
				pd1.t = (pd1.t + 1) & 1023;
				int ant = 0;
				if (pd1.t >= 150 && pd1.t < 200)	ant = 6;
				if (pd1.t >= 300 && pd1.t < 390)	ant =((pd1.t -300) % 30< 15)?6:8;
				if (pd1.t >= 500 && pd1.t < 520)	ant = 10;
				if (pd1.t >= 630 && pd1.t < 720)	ant =((pd1.t -630) % 30< 15)?12:0;
				if (pd1.t >= 810 && pd1.t < 900)	ant     =(pd1.t%15<12 ?4:0)
														+(pd1.t%30<15 ?0:1);
				if (pd1.t >= 1000 && pd1.t < 1020)	ant = 14;
				if (pd1.u != 0)				ant = 12;
				if (key.DOWN)	{ant = 10; pd1.t = 0; }
				// Even indices face right; XOR with 1 picks the odd left-facing frame when i is
				// not positive.
				pd1.image = images.pxPlayer[0][ant ^ ((pd1.i>0)?0:1)];
			} else {													//歩行の場合
				// Walking uses a 16-step counter: steps 0 to 3 and 8 to 11 show frame 0, 4 to 7
				// frame 2, 12 to 15 frame 4, plus 1 for facing left.
				pd1.t = (pd1.t + 1) & 0xf;
				// With t at 13 and facing left, the index is 4 + 1 = 5.
				pd1.image = images.pxPlayer[0][((pd1.t & 7)<4?0 : (pd1.t < 8? 2: 4))+ ((pd1.i>0)?0:1)];
			}
		} else {											//ジャンプ
			// Rising uses frame 8 and falling frame 4, each plus the facing offset.
			pd1.image = images.pxPlayer[0][((pd1.v >= 0)? 4: 8) + ((pd1.i>0)?0:1)];
		}
		
		//無敵点滅処理
		if (pd1.b > 0) {
			// While b counts down the image is null on odd values, which makes the player blink
			// and marks the invulnerable period checked by the damage code.
			if ((pd1.b & 1) > 0)	pd1.image = null;			//render側と連動
			pd1.b--;
		}
		
		//プレイヤー同士の当たり処理
		if (player2.action == mvPlayer2 &&  checkCrash(pd1, player2)) {

			// Level contact pushes this player sideways at speed 3 away from the other; being
			// above bounces, being below stops upward motion or shows the squashed frame.
			if (pd1.y == player2.y) {
				pd1.u = (pd1.x > player2.x)? 3: -3;
			}else if (pd1.y < player2.y){											//相手より上にいたときは跳ねる
				pd1.j = true;
				pd1.v = -13;
			}else {																	//相手より下にいたとき
				// Only the lower player's own state changes here; the other player is handled when
				// its own handler runs.
				if (pd1.v < 0)	pd1.v = 0;
				else			pd1.image = images.pxPlayer[0][10];
			}
		}
	}

	//移動処理 プレイヤー１やられた場合
	//   : ParamData : 移動先のパラメータデータ
	private void mvPlayer1Lost(ParamData pd1) {
		
		//初期化＆前処理
		if (!pd1.bInitialize) {
			// Starts a hop of -12 with the hit frame; position is not reset.
			pd1.bInitialize = true;
			pd1.v = -12;
			pd1.image = images.pxPlayer[0][10];
		}
		
		//パターン処理
		//跳ね上がってから落下	
		if (pd1.v < 20) 	pd1.v++;
		// Halving v slows the arc: it rises about 36 px before falling at up to 10 px per frame.
		pd1.y += pd1.v / 2;

		//画面外に出たとき
		if (pd1.y > 440) {
			// Leaving below y 440 costs a stock; stock reaching -1 leaves the slot empty, which is
			// the game over condition in move.
			state1.stock--;
			if (state1.stock >= 0) {
				pd1.clear();
				pd1.action = mvPlayer1;
				// Respawns facing the screen centre, with 120 frames of blinking invulnerability.
				pd1.i = (state1.x < 192)? 1: -1;
				pd1.b = 120;
	
			} else pd1.clear();
		}
	}
	
	//移動処理 プレイヤー２
	//   : ParamData : 移動先のパラメータデータ
	private void mvPlayer2(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			// Same flow as mvPlayer1 using state2 and image set 1; differences are the input
			// sources, a top speed of 3 and no speed decay while airborne.
			pd1.bInitialize = true;
			pd1.x = state2.x;
			pd1.y = state2.y;
			pd1.e = mouse.x;
		}
		
		//キー処理
		boolean bJump = false;		//ジャンプ
		boolean bLeft = false;
		boolean bRight = false;
		
		//マウス処理
		if (typePlay == 2 || typePlay == 3) {
			//マウスが動くかクリックされたらマウス操作を有効化
			if (Math.abs(pd1.e - mouse.x) > 5 || mouse.l) {
				pd1.e = mouse.x;
				pd1.d = 1;
			}
			if (pd1.d != 0) {
				bLeft = (pd1.x > mouse.x + 8 || mouse.x < 6);
				bRight = (pd1.x < mouse.x - 8 || mouse.x > width - 6);
				bJump = mouse.l;
			}
		}
		// Keyboard drives player 2 only in type 2; in type 3 player 2 uses only the mouse.
		if (typePlay == 2) {
			if (key.LEFT || key.RIGHT || key.JUMP || key.HIT || key.UP) pd1.d = 0;		//マウスを無効化
			bLeft |= key.LEFT;
			bRight |= key.RIGHT;
			bJump |= key.JUMP || key.HIT || key.UP;
		}
		
		//連続ジャンプ禁止
		if (!bJump)		pd1.c = 0;
		
		//速度の計算，ジャンプ台の上なら特殊処理
		int std = 1;
		// Unlike player 1, speed and jump input are processed before the ground check, so the ramp
		// mask applies in the air too.
		if (map[pd1.x / 12 + 8][pd1.y / 12 + 9] == 14)		std = 7;
		
		//水平移動
		if (bLeft) {
			pd1.i = -1;
			if (pd1.t > 15)	pd1.t = 0;
			if (pd1.u > -3 && (pd1.t & std) == 0)	pd1.u--;		//剰余を使って遅延
		}else {
			//0への調整
			if (pd1.u < 0 && (pd1.t & std) == 0  && pd1.v == 0)		pd1.u++;		//空中では戻らない
		}
		if (bRight) {
			pd1.i = 1;
			if (pd1.t > 15) pd1.t = 0;
			if (pd1.u < 3 && (pd1.t & std) == 0)	pd1.u++;		//剰余を使って遅延
		}else {
			//0への調整
			if (pd1.u > 0 && (pd1.t & std) == 0  && pd1.v == 0)		pd1.u--;
		}
		
		//ジャンプ処理
		if (bJump && pd1.c == 0) {
			// This jump test runs even while airborne, so releasing and pressing again in the air
			// restarts the -13 launch.
			pd1.j = true;
			pd1.v = -13;
			pd1.c = 1; 
		}

		//落下・ジャンプ処理
		if (!pd1.j) {													//飛び中でないなら
			
			//水平時：落下チェック
			if (map[pd1.x / 12 + 8][pd1.y / 12 + 9] <= 0) {				//真下が穴のとき
				pd1.j = true;
			}
			
		} else {
			
			//ジャンプ移動＆頭ヒット処理
			if (pd1.v < -8 && map[pd1.x / 12 + 8][(pd1.y - 8)/ 12 + 4] > 0) {		//高速でつきあげられた場合
				pd1.v = -8;
			}
			if (pd1.v < 0 && map[pd1.x / 12 + 8][(pd1.y + pd1.v + 4) / 12 + 4] > 0) {	//足場に当たったとき
				if (pd1.v < -3)		checkHeadAttack(pd1.x / 12 + 8, (pd1.y + pd1.v + 4) / 12 + 4, 2);
				pd1.y = (pd1.y + pd1.v + 11 + 4) / 12 *12 - 4;	//4足してブロックへの食い込みを許す
				if (pd1.v < -4) pd1.v = -4;
				checkPowerBlock(pd1);				//パワーブロックのチェック
			}else {							//問題なければ以下移動
				pd1.y += pd1.v;		
			}
			if (pd1.v < 10) 				pd1.v++;
			if (pd1.v >= 0 && map[pd1.x / 12 + 8][(pd1.y + pd1.v  - 11) / 12+ 9] > 0) {//着地チェック
				pd1.y = (pd1.y + pd1.v - 11) / 12 *12 + 11;
				pd1.v = 0;
				pd1.j = false;
				pd1.t = 0;
			}
		}
		
		//着地部分、横方向のあたり処理
		if (pd1.u <= -4 && map[pd1.x / 12 + 7][pd1.y / 12 + 8] <= 0)	pd1.x--;
		if (pd1.u <= -3 && map[pd1.x / 12 + 7][pd1.y / 12 + 8] <= 0)	pd1.x--;
		if (pd1.u <= -2 && map[pd1.x / 12 + 7][pd1.y / 12 + 8] <= 0)	pd1.x--;
		if (pd1.u <= -1) {
			if (map[pd1.x / 12 + 7][pd1.y / 12 + 8] <= 0)				pd1.x--;
			else if (!bLeft && !pd1.j)					pd1.u = 0;
		}
		if (pd1.u >= 4 && map[pd1.x / 12 + 9][pd1.y / 12 + 8] <= 0)	pd1.x++;
		if (pd1.u >= 3 && map[pd1.x / 12 + 9][pd1.y / 12 + 8] <= 0)	pd1.x++;
		if (pd1.u >= 2 && map[pd1.x / 12 + 9][pd1.y / 12 + 8] <= 0)	pd1.x++;
		if (pd1.u >= 1) {
			if (map[pd1.x / 12 + 9][pd1.y / 12 + 8] <= 0)				pd1.x++;
			else if (!bRight && !pd1.j)					pd1.u = 0;
		}
		pd1.x = (pd1.x + 384) % 384;
		if (pd1.y < -12)	pd1.y += 408;
		if (pd1.y > 396)	pd1.y -= 408;
		
		//パターン処理
		if (!pd1.j) {										//歩行移動
			if (!bLeft && !bRight) {								//歩行中でないのなら
				pd1.t = (pd1.t + 1) & 1023;
				int ant = 0;
				if (pd1.t >= 150 && pd1.t < 200)	ant = 8;
				if (pd1.t >= 300 && pd1.t < 390)	ant =((pd1.t -300) % 30< 27)?6:0;
				if (pd1.t >= 500 && pd1.t < 520)	ant = 10;
				if (pd1.t >= 630 && pd1.t < 720)	ant =((pd1.t -630) % 30< 15)?14:8;
				if (pd1.t >= 810 && pd1.t < 900)	ant     =(pd1.t%15<12 ?4:0)
														+(pd1.t%30<15 ?0:1);
				if (pd1.t >= 950 && pd1.t < 1024)	ant = 14;
				if (pd1.u != 0)				ant = 12;
				if (key.DOWN)	{ant = 8; pd1.t = 0; }
				pd1.image = images.pxPlayer[1][ant ^ ((pd1.i>0)?0:1)];
			} else {													//歩行の場合
				pd1.t = (pd1.t + 1) & 0xf;
				pd1.image = images.pxPlayer[1][((pd1.t & 7)<4?0 : (pd1.t < 8? 2: 4))+ ((pd1.i>0)?0:1)];
			}
		} else {											//ジャンプ
			pd1.image = images.pxPlayer[1][8+((pd1.i>0)?0:1)];
		}
		
		//無敵点滅処理
		if (pd1.b > 0) {
			if ((pd1.b & 1) > 0)	pd1.image = null;			//render側と連動
			pd1.b--;
		}
		
		//プレイヤー同士の当たり処理
		if (player1.action == mvPlayer1 &&  checkCrash(pd1, player1)) {

			if (pd1.y == player1.y) {
				pd1.u = (pd1.x > player1.x)? 3: -3;
			}else if (pd1.y < player1.y){											//相手より上にいたときは跳ねる
				pd1.j = true;
				pd1.v = -13;
			}else {																	//相手より下にいたとき
				if (pd1.v < 0)	pd1.v = 0;
				else			pd1.image = images.pxPlayer[1][10];
			}
		}
	}

	//移動処理 プレイヤー２やられた場合
	//   : ParamData : 移動先のパラメータデータ
	private void mvPlayer2Lost(ParamData pd1) {
		
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
			pd1.v = -12;
			pd1.image = images.pxPlayer[1][10];
		}
		
		//パターン処理
		//跳ね上がってから落下	
		if (pd1.v < 20) 	pd1.v++;
		pd1.y += pd1.v / 2;

		//画面外に出たとき
		if (pd1.y > 440) {
			state2.stock--;
			if (state2.stock >= 0) {
				pd1.clear();
				pd1.action = mvPlayer2;
				pd1.i = (state2.x < 192)? 1: -1;
				pd1.b = 120;
	
			} else pd1.clear();
		}
	}

	//移動処理 アタックエフェクト
	//   : ParamData : 移動先のパラメータデータ
	private void mvAttack(ParamData pd1) {
		
		// 1P 2P のスコア加算用
		StateData st = (pd1.b == 1)? state1: state2;
		
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
		}
		
		//敵とのあたりチェック knock out
		for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
			ParamData pd2 = datas[i];
			// A thing is hit when its x is within 6 px of the effect and its y is 8 to 20 px above
			// it.
			if (pd2.action == mvFire && pd2.x >= pd1.x - 6 && pd2.x < pd1.x + 6 &&
				pd2.y > pd1.y - 20 && pd2.y < pd1.y - 8) {
							entryScore(st, 0, pd2.x, pd2.y);
							pd2.action = mvDust;
							pd2.c = 0;
							pd2.t = 0;
			}
			if (pd2.action == mvCoin && pd2.x >= pd1.x - 6 && pd2.x < pd1.x + 6 &&
				pd2.y > pd1.y - 20 && pd2.y < pd1.y - 8) {
							entryScore(st, 2, pd2.x, pd2.y);
							pd2.action = mvDust;
							pd2.c = 0;
							pd2.t = 0;
			}
			// Enemies already rising fast (v below -2) are skipped, so one effect does not hit the
			// same enemy on consecutive frames.
			if (pd2.action >= mvEnemy0 && pd2.action <= mvEnemy9 && pd2.v >= -2) {
				if (pd2.x >= pd1.x - 6 && pd2.x < pd1.x + 6 &&
					pd2.y > pd1.y - 20 && pd2.y < pd1.y - 8) {
					// Player 1's bumps flip enemies, using the effect's u for the push direction;
					// player 2's bumps send the enemy straight into a chain.
					if (pd1.b == 1) {
						if (pd2.d < 2) {
							pd2.v = -6;
							if (pd2.action == mvEnemy1 && pd2.d == 0) {		//1のタルは回転状態へ
								pd2.d = 1;
								pd2.e = 1;
								pd2.u = pd2.i;		//移動方向保存
								pd2.i = pd1.u;			//攻撃の方向へ移動
							}
							else {
								pd2.d = 2;
								pd2.u = pd1.u;
								pd1.t = 0;
								entryScore(st, -10, 0, 0);
							}
						}
						else {
							pd2.v = -6;
							pd2.d = 0;
							if (pd1.u != 0)	pd2.i = pd1.u;
							pd1.t = 0;
						}
					} else {
						// This path removes the enemy outright: combo restarts at 1 (500 points),
						// a coin is queued from the pipe on the side opposite its x, and the enemy
						// count drops.
						pd2.action = mvChain;
						pd2.bInitialize = false;
						pd2.u = pd1.u * 10;
						pd2.v = (pd1.u == 0)? -14: -10;
						pd2.b = 2;
						state2.combo = 1;
						entryScore(state2, state2.combo, pd2.x, pd2.y - 48);
						// Effects left of x 196 queue code 112, which exits the right pipe; others
						// queue 12, which exits the left pipe.
						if (typeStage != 3) entryQueue((pd1.x < 196? 100: 0) + mvCoin);
						countEnemy--;
					}
				}
			}
		}
		
		//当たり判定
		if (player1.action == mvPlayer1 && player1.v > -3) {
			// A player standing on a bumped block is popped up with v -7 and pushed sideways by
			// twice the effect's direction.
			if (player1.x >= pd1.x - 6 &&  player1.x < pd1.x + 6 &&
				player1.y > pd1.y - 20 &&  player1.y < pd1.y - 8) {
				player1.j = true;
				player1.v = -7;
				player1.u = pd1.u * 2;
			}
		}
		if (player2.action == mvPlayer2 && player2.v > -3) {
			if (player2.x >= pd1.x - 6 &&  player2.x < pd1.x + 6 &&
				player2.y > pd1.y - 20 &&  player2.y < pd1.y - 8) {
				player2.j = true;
				player2.v = -7;
				player2.u = pd1.u * 2;
			}
		}
		
		//表示
		pd1.image = images.pxFloor[pd1.c][pd1.a * 3 + pd1.u + 2];
		pd1.t++;
		// As t counts 1 to 6, a runs 1, 2, 2, 1, 0, -1, so the effect rises, falls and clears
		// itself after six frames.
		pd1.a = pd1.t;
		if (pd1.a > 2)		pd1.a = 5 - pd1.a;	
		if (pd1.a < 0)		pd1.clear();
	}
	
	//敵の共通処理
	//   : ParamData : 移動先のパラメータデータ
	private void mvEnemy(ParamData pd2) {
		//画面端のループ処理
		pd2.x = (pd2.x + 384) % 384;
		// Shares the player's 384 by 408 wraparound so enemies can cross screen edges.
		if (pd2.y < -12)	pd2.y += 408;
		if (pd2.y > 396)	pd2.y -= 408;

		//当たり判定 プレイヤー１
		if (player1.action == mvPlayer1 && checkCrash(pd2, player1)) {		//  1P
			// An enemy that is not flipped (d not 2) kills a non-blinking player and turns around;
			// the bossWord message slot is also set.
			if (pd2.d != 2) {
				if (player1.b == 0) {
					player1.action = mvPlayer1Lost;
					player1.bInitialize = false;
					pd2.i = -pd2.i;
					bossWord.c = 7;
				}
			}	
			else {												//【蹴られた】
				// Kicking a flipped enemy turns it into a chain projectile moving away from the
				// player; combo starts at 1, giving 500 points.
				pd2.action = mvChain;
				pd2.bInitialize = false;
				pd2.u = (pd2.x < player1.x)? -8: 8;
				pd2.v = -5;
				pd2.b = 1;
				state1.combo = 1;
				entryScore(state1, state1.combo, pd2.x, pd2.y - 48);
				// A kick queues a coin: enemies left of x 196 queue 112 (right pipe), others 12
				// (left pipe).
				if (typeStage != 3) entryQueue((pd2.x < 196? 100: 0) + mvCoin);
				countEnemy--;
			}
		}
		if (player2.action == mvPlayer2 && checkCrash(pd2, player2)) {		//  2P
			if (pd2.d != 2) {
				if (player2.b == 0) {
					player2.action = mvPlayer2Lost;
					player2.bInitialize = false;
					pd2.i = -pd2.i;
					bossWord.c = 7;
				}
			}	
			else {												//【蹴られた】
				pd2.action = mvChain;
				pd2.bInitialize = false;
				pd2.u = (pd2.x < player2.x)? -10: 10;
				pd2.v = -10;
				pd2.b = 2;
				state2.combo = 1;
				entryScore(state2, state2.combo, pd2.x, pd2.y - 48);
				if (typeStage != 3) entryQueue((pd2.x < 196? 100: 0) + mvCoin);
				countEnemy--;
			}
		}
		//当たり判定　敵のキャラクタ同士。敵・コイン＋敵。
		if (pd2.d != 2) {
			// Only non-flipped enemies bounce off other enemies and coins; the other thing is
			// turned away too unless it is flipped or stationary (i 0).
			for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
				ParamData pd3 = datas[i];
				if (pd2 != pd3) {
					if (((pd3.action >= mvEnemy0 && pd3.action <= mvEnemy9) || pd3.action == mvCoin) && 
						checkCrash(pd2, pd3)) {
						// Sets direction away from the other one: being left of it gives -1.
						pd2.i = (pd2.x < pd3.x)? -1: 1;
							if (pd3.d < 2) {
								if (pd3.i != 0) {
									pd3.i = (pd3.x < pd2.x)? -1: 1;
								}
							}
					}
				}
			}
		}
		//パイプに入って退出
		if (pd2.d != 2) {
			// An enemy walking left into the 10 px window 50 to 60 px right of pipe2, within its
			// vertical band, enters the exit pipe.
			if (pd2.i < 0 && pd2.x < pipe2.x +60 && pd2.x > pipe2.x +50 && 
				pd2.y <= pipe2.y + 12 && pd2.y >= pipe2.y -24) {
				// Packs state for the return trip: d * 10000 + c * 1000 + direction * 100 +
				// action; an upright speed-2 enemy of action 31 walking left packs to 2031.
				pd2.c = pd2.d * 10000 + pd2.c * 1000 + ((pd2.i <0)?0:1)*100+pd2.action;
				pd2.action = mvInOut;
				pd2.y = pipe2.y - 2;
				pd2.d = 1;
				pd2.bInitialize = false;
			}
			if (pd2.i > 0 && pd2.x < pipe3.x -50 && pd2.x > pipe3.x -60 && 
				pd2.y <= pipe3.y + 12 && pd2.y >= pipe3.y -24) {
				pd2.c = pd2.d * 10000 + pd2.c * 1000 + ((pd2.i <0)?0:1)*100+pd2.action;
				pd2.action = mvInOut;
				pd2.y = pipe3.y - 2;
				pd2.d = 1;
				pd2.bInitialize = false;
			}
		}
	}
	
	//移動処理 敵　キャラクタ
	//   : ParamData : 移動先のパラメータデータ
	private void mvEnemy0(ParamData pd2) {
		//初期化
		if (!pd2.bInitialize) {
			pd2.bInitialize = true;
		}
		
		//残り1匹なら最大速度
		if (countEnemy == 1)	pd2.c = 3;
		
		// n alternates 0 and 1 so fractional speeds average out over two frames.
		pd2.n = (pd2.n+1)&1;		//加速度
		
		//通常時の移動
		if (pd2.d == 0) {
			//パターン処理
			pd2.image = images.pxEnemy[pd2.c - 1][((pd2.t & 0xf)<7?0:((pd2.t < 0x10)?2:4)) + ((pd2.i >0)? 0: 1)];
			
			//移動
			pd2.x += pd2.i*(pd2.c+pd2.n)/2;
		} else {
			//ひっくり返った状態
			//パターン処理
			pd2.image = images.pxEnemy[pd2.c - 1][((pd2.t & 0x1f)<15?6:8) + ((pd2.u >0)? 0: 1)];
			// Flipped time advances by 1, then 2 past 200, then 3 past 300, so the enemy rights
			// itself once t passes 380.
			pd2.t++;
			if (pd2.t > 200) pd2.t++;
			if (pd2.t > 300) pd2.t++;
			// Recovering raises speed level c by one up to 3 and restores the saved direction u
			// when set.
			if (pd2.t > 380) {
				if (pd2.c < 3)	pd2.c++;
				pd2.d = 0;
				pd2.t = 0;
				if (pd2.u != 0)	pd2.i = pd2.u;
			}
		}
		
		//水平時端チェック
		if (map[pd2.x / 12 + 7][pd2.y / 12 + 8] > 0)		pd2.i = 1;
		// Wall cells one column left and right of the enemy's cell reverse it; when both are solid
		// the right wall wins because it is checked last.
		if (map[pd2.x / 12 + 9][pd2.y / 12 + 8] > 0)		pd2.i = -1;
		if (map[(pd2.x - pd2.i*0)/ 12 + 8][pd2.y / 12 + 9] <= 0) {		//穴のとき
			if (pd2.v < 10) 		pd2.v++;
			if (pd2.d == 2) 		pd2.x += pd2.u * 2;
		}
		else {						//地上にいる
			// The walk animation counter advances by the speed level, so faster enemies animate
			// faster.
			if (pd2.d == 0) pd2.t = (pd2.t + pd2.c) & 0x1f;
		}
		pd2.y += pd2.v;
		if (pd2.v >= 0 && map[(pd2.x - pd2.i*0) / 12 + 8][(pd2.y + pd2.v  - 11) / 12+ 9] > 0) {//着地チェック
			pd2.y = (pd2.y + pd2.v - 11) / 12 *12 + 11;
			pd2.v = 0;
		}
		
		//共通処理
		mvEnemy(pd2);
	}

	//移動処理 敵　タル
	//   : ParamData : 移動先のパラメータデータ
	private void mvEnemy1(ParamData pd2) {
		//初期化
		if (!pd2.bInitialize) {
			pd2.bInitialize = true;
		}
		
		//残り1匹なら最大速度
		if (countEnemy == 1)	pd2.c = 3;
		
		// Speed for type 1 is c + n pixels, twice the type-0 rate; rolling state 1 moves at c + 2.
		pd2.n = (pd2.n+1)&1;		//加速度
		
		//通常時の移動
		if (pd2.d == 0) {
			//パターン処理
			pd2.image = images.pxEnemy[pd2.c + 2][((pd2.t & 0x1f)<16?0:2) + ((pd2.i>0)? 0: 1)];
			
			//移動
			pd2.x += pd2.i*(pd2.c+pd2.n);
		} else if (pd2.d == 1) {
			//パターン処理
			pd2.image = images.pxEnemy[pd2.c + 2][((pd2.t & 0x1f)<16?4:5) ];
			
			//移動
			pd2.x += pd2.i*(pd2.c+2);
		} else {
			//ひっくり返った状態
			//パターン処理
			pd2.image = images.pxEnemy[pd2.c + 2][((pd2.t & 0x1f)<16?6:8) + ((pd2.u >0)? 0: 1)];
			pd2.t++;
			if (pd2.t > 200) pd2.t++;
			if (pd2.t > 300) pd2.t++;
			if (pd2.t > 380) {
				if (pd2.c < 3)	pd2.c++;
				pd2.d = 0;
				pd2.t = 0;
				if (pd2.u != 0)	pd2.i = pd2.u;
			}
		}
		
		//水平時端チェック
		if (map[pd2.x / 12 + 7][pd2.y / 12 + 8] > 0)		pd2.i = 1;
		if (map[pd2.x / 12 + 9][pd2.y / 12 + 8] > 0)		pd2.i = -1;
		if (map[(pd2.x - pd2.i*0)/ 12 + 8][pd2.y / 12 + 9] <= 0) {		//穴のとき
			if (pd2.v < 10) 		pd2.v++;
			if (pd2.d == 2) 		pd2.x += pd2.i * (pd2.c+pd2.n);
		}
		else {						//地上にいる
			if (pd2.d != 2) pd2.t = (pd2.t + pd2.c*2) & 0x1f;
		}
		pd2.y += pd2.v;
		if (pd2.v >= 0 && map[(pd2.x - pd2.i*0) / 12 + 8][(pd2.y + pd2.v  - 11) / 12+ 9] > 0) {//着地チェック
			pd2.y = (pd2.y + pd2.v - 11) / 12 *12 + 11;
			pd2.v = 0;
			// e marks a roll started by a bump; on landing the direction saved in u is restored
			// and the marker cleared.
			if (pd2.e != 0) {
				pd2.i = pd2.u;
				pd2.e = 0;
			}
		}
		
		//共通処理
		mvEnemy(pd2);
	}

	//移動処理 敵のスペダー
	//   : ParamData : 移動先のパラメータデータ
	private void mvEnemy2(ParamData pd2) {
		//初期化
		if (!pd2.bInitialize) {
			pd2.bInitialize = true;
		}
		
		//残り1匹なら最大速度
		if (countEnemy == 1)	pd2.c = 3;
		
		//左右端処理
		pd2.n = (pd2.n+1)&1;		//加速度
		// Walls are checked before moving, so a spider turns before its horizontal step.
		if (map[pd2.x / 12 + 7][pd2.y / 12 + 8] > 0)		pd2.i = 1;
		if (map[pd2.x / 12 + 9][pd2.y / 12 + 8] > 0)		pd2.i = -1;
		//通常時の移動
		if (pd2.d == 0) {
			// On the ground it waits and then jumps; in the air it moves horizontally by i times
			// c.
			if (map[(pd2.x - pd2.i*0)/ 12 + 8][pd2.y / 12 + 9] > 0 && pd2.v == 0) {
				pd2.t++;
				// Waiting time and jump strength scale with 4 - c: speed 1 waits 36 frames and
				// jumps at v -15, speed 3 waits 12 frames and jumps at v -5.
				if (pd2.t >= (4-pd2.c)*12) {
					pd2.v = -(4-pd2.c)*5;
					pd2.t = 0;
				}
				//パターン処理
				pd2.image = images.pxEnemy[pd2.c + 5][(pd2.u >0)? 0: 1];
			}
			else {
				//移動
				pd2.x += pd2.i*pd2.c;
				//パターン処理
				pd2.t++;
				pd2.image = images.pxEnemy[pd2.c + 5][((pd2.t & 1)<1?2:4) + ((pd2.u >0)? 0: 1)];
			}
		} else {		//ひっくり返った状態
			if (map[(pd2.x - pd2.i*0)/ 12 + 8][pd2.y / 12 + 9] > 0 && pd2.v == 0) {
				//パターン処理
				pd2.image = images.pxEnemy[pd2.c + 5][((pd2.t & 0x1f)<15?6:8) + ((pd2.u >0)? 0: 1)];
				pd2.t++;
				if (pd2.t > 200) pd2.t++;
				if (pd2.t > 300) pd2.t++;
				if (pd2.t > 380) {
					if (pd2.c < 3)	pd2.c++;
					pd2.d = 0;
					pd2.t = 0;
					if (pd2.u != 0)	pd2.i = pd2.u;
				}
			}
			else {
				//移動
				pd2.x += pd2.u*pd2.c;
				//パターン処理
				pd2.t++;
				pd2.image = images.pxEnemy[pd2.c + 5][((pd2.t & 1)<1?6:8) + ((pd2.u >0)? 0: 1)];
			}
		}
		if (map[(pd2.x - pd2.i*0)/ 12 + 8][pd2.y / 12 + 9] <= 0) {		//穴のとき
			if (pd2.v < 20) 		pd2.v++;
		}
		// Vertical speed is divided by 4 - c, so a speed-1 spider with v -15 rises 5 px per frame;
		// c is kept at 3 or below so the divisor stays positive.
		pd2.y += pd2.v/(4-pd2.c);
		if (pd2.v >= 0 && map[(pd2.x - pd2.i*0) / 12 + 8][(pd2.y + pd2.v  - 11) / 12+ 9] > 0) {//着地チェック
			// A hard landing (v above 5) restarts the wait so the next hop is delayed by the full
			// count.
			if (pd2.v > 5)	pd2.t = 0;
			pd2.y = (pd2.y + pd2.v - 11) / 12 *12 + 11;
			pd2.v = 0;
		}
		
		//共通処理
		mvEnemy(pd2);
	}
	
	//移動処理：チェイン用共通処理
	//   : ParamData : 移動先のパラメータデータ
	private void mvChain(ParamData pd1) {
		//スコア加算用
		StateData st = (pd1.b == 1)? state1: state2;
		
		//初期化
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
		}
		
		//敵・ファイヤー・コインとのあたり処理
		for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
			ParamData pd2 = datas[i];
			// Every enemy the projectile touches joins the chain, falling straight with v -5, and
			// the combo grows up to 5.
			if (pd2.action >= mvEnemy0 && pd2.action <= mvEnemy9 && checkCrash(pd1, pd2)) {		//敵と当たり判定
				pd2.action = mvChain;
				pd2.bInitialize = false;
				pd2.u = 0;
				pd2.v = -5;
				// Combo values 2 to 5 select score entries 750 to 2500.
				if (st.combo < 5) st.combo++;
				entryScore(st, st.combo, pd1.x, pd1.y - 32);
				// A left-half chain queues code 12 (left pipe) and a right-half chain queues 112
				// (right pipe).
				if (typeStage != 3) entryQueue((pd1.x < 196? 0: 100) + mvCoin);
				countEnemy--;
			}
			if (pd2.action == mvFire && checkCrash(pd1, pd2)) {		//ファイヤーの処分
				pd2.action = mvDust;
				pd2.bInitialize = false;
			}
			// Coins caught in the chain also raise the combo and count as collected for that
			// player.
			if (pd2.action == mvCoin && checkCrash(pd1, pd2)) {		//コイン
				pd2.action = mvDust;
				pd2.bInitialize = false;
				if (st.combo < 5) st.combo++;
				entryScore(st, st.combo, pd1.x, pd1.y - 32);
				st.coin++;
			}
		}
		
		//教世主用
		if (typeStage==3 && boss1.d > 0 && boss1.b == 0 && checkCrash(pd1, boss1)) {
			// On boss stages an unblinking boss loses one point of durability, gets 30 frames of
			// blink and the projectile is removed.
			boss1.d--;
			boss1.b = 30;
			pd1.clear();
			return;
		}

		//移動
		pd1.x += pd1.u;
		pd1.y += pd1.v;
		// Gravity pulls the projectile down up to speed 10; it is freed once it leaves x 0 to 383
		// or falls past y 400.
		if (pd1.v < 10) 	pd1.v++;
		
		//画面外に出たとき
		if (pd1.x < 0 || pd1.x > 383 || pd1.y > 400) pd1.clear();
	}
	
	//移動処理 敵出入り
	//   : ParamData : 移動先のパラメータデータ
	private void mvInOut(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			// Layer 0 is assigned while inside a pipe; layer 2 is restored when the entity takes
			// over its real action.
			pd1.bInitialize = true;
			pd1.layer = 0;
			pd1.t = 0;
			//イメージ選択
			switch (pd1.c % 100) {
				case mvCoin:
					pd1.image = images.pxCoin[0];
					break;
				case mvEnemy0:
				case mvEnemy1:
				case mvEnemy2:
					// Image row is (action - 30) * 3 + c - 1; for code 2031 that is row 4, with
					// the column from facing plus d * 2.
					pd1.image = images.pxEnemy[((pd1.c % 100)- mvEnemy0)* 3 + (pd1.c % 10000)/1000 - 1][(pd1.i>0? 0: 1) + (pd1.c / 10000) * 2];
					break;
			}
		}

		// d 0 is the pipe-entry walk out; a d set to 1 by the exit code in mvEnemy or mvCoin
		// selects the walk into the pipe.
		if (pd1.d == 0) {
			pd1.x += pd1.i;
			pd1.t++;
			if (pd1.t > 30) {
				// After 30 frames the packed code is unpacked back into action, d and speed c, so
				// 2031 becomes action 31, d 0, c 2.
				pd1.action = pd1.c % 100;
				pd1.d = pd1.c / 10000;
				pd1.c = pd1.c % 10000 / 1000;
				pd1.layer = 2;
				pd1.bInitialize = false;
			}
		} else {
			pd1.x += pd1.i;
			pd1.t++;
			if (pd1.t > 30) {
				// Exiting enemies are queued again with their packed code, so they come back out
				// of a pipe; coins are simply removed.
				if (pd1.c % 100 != mvCoin)	entryQueue(pd1.c);
				pd1.clear();
			}
		}
		// The pipe walk also wraps horizontally at 384.
		pd1.x = (pd1.x + 384) % 384;
	}

	//移動処理 火の玉
	//   : ParamData : 移動先のパラメータデータ
	private void mvFire(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
			// A zero-size hitbox offset 16 px down makes the fire a point that hits only when
			// inside another box.
			pd1.widthAttack = 0;
			pd1.heightAttack = 0;
			pd1.cyAttack = 16;
		}
		
		//移動処理
		pd1.x += pd1.u;
		pd1.y += pd1.v;

		//パターン変更
		pd1.t = (pd1.t + ((pd1.u > 0)? 1: 7)) & 7;		//右はインクリメント，左はデクリメント

		//速度でイメージ選択
		pd1.image = images.pxFire[(Math.abs(pd1.u) <= 2 && Math.abs(pd1.v) <= 2)? 0: 1][pd1.t / 2];
		
		//壁ヒット処理
		if (map[(pd1.x - 8) / 12 + 8][(pd1.y - 6) / 12 + 8] > 0 && pd1.u < 0)		pd1.u = -pd1.u;
		// Each wall test flips the matching velocity sign only when moving toward that wall, so a
		// fire cannot get stuck reversing every frame.
		if (map[(pd1.x + 8) / 12 + 8][(pd1.y - 6) / 12 + 8] > 0 && pd1.u > 0)		pd1.u = -pd1.u;
		if (map[pd1.x / 12 + 8][pd1.y / 12 + 7] > 0 && pd1.v < 0)			pd1.v = -pd1.v;
		if (map[pd1.x / 12 + 8][pd1.y / 12 + 8] > 0 && pd1.v > 0)			pd1.v = -pd1.v;
		//画面外処理
		if (pd1.x < 8 && pd1.u < 0)		pd1.u = -pd1.u;
		// The field edges at x 8 and 376 and y 15 and 384 act as walls too, so fire never wraps.
		if (pd1.x > 376 && pd1.u > 0)	pd1.u = -pd1.u;
		if (pd1.y < 15 && pd1.v < 0)	pd1.v = -pd1.v;
		if (pd1.y > 384 && pd1.v > 0)	pd1.v = -pd1.v;
		
		//プレイヤーとのあたり処理
		if (player1.action == mvPlayer1 && checkCrash(pd1, player1) && player1.b == 0) {		//  1P
			player1.action = mvPlayer1Lost;
			player1.bInitialize = false;
			pd1.action = mvDust;
			pd1.bInitialize = false;
		}
		if (player2.action == mvPlayer2 && checkCrash(pd1, player2) && player2.b == 0) {		//  2P
			player2.action = mvPlayer2Lost;
			player2.bInitialize = false;
			pd1.action = mvDust;
			pd1.bInitialize = false;
		}
	}

	//移動処理 敵のボス
	//   : ParamData : 移動先のパラメータデータ
	private void mvBoss1(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
			// Boss state: c is the phase, d durability starting at 10, e the message stage already
			// shown, b the blink timer, and i the firing direction index 0 to 11.
			pd1.d = 10;			//耐久力
			pd1.widthAttack = 40;
			pd1.heightAttack = 48;
		}
		
		//0:登場
		if (pd1.c == 0) {
			
			//浮き出るアニメーション
			if ((pd1.t & 3)==0) {
				// Only on every fourth frame: the boss rises 1 px while t / 4 is below 28.
				if (pd1.t / 4 < 28)		pd1.y--;
				if(pd1.t / 4 >= 40 && pd1.t / 4 < 80)	{
					pd1.y--;
					pd1.t += 2;
				}
				//骸骨登場
				if(pd1.t / 4 == 28)	{
					// At step 28 the second boss part is moved up 62 px and drawn on layer 3.
					boss2.y -= 62;
					boss2.layer = 3;
				}
			}
			pd1.t++;
			// Steps 40 to 79 also add 2 to t, so the later rise runs faster and phase 1 starts
			// when t / 4 reaches 64.
			if (pd1.t / 4 == 64) {		//終わったら登場状態へ
				bossWord.action = mvBossWord;
				bossWord.c = 6;
				pd1.c = 1;
				pd1.t = 0;
			}
		}
		
		//1: 登場状態
		if (pd1.c == 1) {
			//初回被弾時
			if (pd1.d < 10 && pd1.e < 1 && pd1.b == 0) {			//初回被弾時だけメッセージ
				// The first damage shows message 8 once (e becomes 1) and sets t to 135.
				bossWord.c = 8;							//ピンチの始まり
				pd1.e = 1;
				pd1.t = 135;
			}
			
			// Every 15 frames the boss may fire and may wobble.
			if (pd1.t %15 == 0) {
				ParamData pd2;							//ビデオパタン用のパラメータ
				//耐久力が減るほどビデオ攻撃が増える
				if (pd1.t / 15 % 10 > pd1.d - 1 && pd1.t / 15 % 10 > 4 && (pd2 = getSpaceData()) != null) {
					// The shot starts 48 px above the boss and its velocity follows direction i,
					// stepping once per shot through 12 fixed directions around the boss.
					pd2.action = mvVideo;
					pd2.x = pd1.x;
					pd2.y = pd1.y - 48;
					if (pd1.i == 0){
						pd2.u = -1;
						pd2.v = -2;
					}
					if (pd1.i == 1){
						pd2.u = 0;
						pd2.v = -2;
					}
					if (pd1.i == 2){
						pd2.u = 1;
						pd2.v = -2;
					}
					if (pd1.i == 3){
						pd2.u = 2;
						pd2.v = -1;
					}
					if (pd1.i == 4){
						pd2.u = 2;
						pd2.v = 0;
					}
					if (pd1.i == 5){
						pd2.u = 2;
						pd2.v = 1;
					}
					if (pd1.i == 6){
						pd2.u = 1;
						pd2.v = 2;
					}
					if (pd1.i == 7){
						pd2.u = 0;
						pd2.v = 2;
					}
					if (pd1.i == 8){
						pd2.u = -1;
						pd2.v = 2;
					}
					if (pd1.i == 9){
						pd2.u = -2;
						pd2.v = 1;
					}
					if (pd1.i == 10){
						pd2.u = -2;
						pd2.v = 0;
					}
					if (pd1.i == 11){
						pd2.u = -2;
						pd2.v = -1;
					}
					pd1.i = (pd1.i+1)%12;
				}
				
				//カウンター（ディレイ）が終わったら微妙な動き
				if (pd1.b == 0 && pd1.t > 90) {
					// a cycles 0 to 3, moving y by +2, -2, +2, -2 and x by +2, -2, -2, +2, so the
					// wobble returns to its start every four steps.
					pd1.y += (pd1.a % 2) == 0? 2: -2;
					pd1.x += ((pd1.a % 4) == 0 || ((pd1.a % 4) == 3))? 2: -2;
					pd1.a = (pd1.a + 1) & 3;
				}
			}
			
			//パタン
			pd1.image = images.pxBoss[0];
			
			//耐久力が一定以下へ
			pd1.t++;
			// Phase 2 starts at 5 durability or less but waits until the blink ends.
			if (pd1.d <= 5 && pd1.b <= 0 ) {		//電撃中は発動しない
				pd1.c = 2;
				pd1.t = 0;
			}
		}

		//2: 骨状態
		if (pd1.c == 2) {
	
			//初回
			if (pd1.e < 2 && pd1.b == 0) {
				// Shows message 9 once and removes the second boss part.
				bossWord.c = 9;
				pd1.e = 2;
				boss2.clear();
			}
			//上昇する
			if (pd1.y > 80) pd1.y -= 3;
			else {
				// Phase 3 starts once y has climbed to 80 or above; u and v are reset as the path
				// angles.
				pd1.c = 3;
				pd1.t = 0;
				pd1.u = 0;
				pd1.v = 0;
				pd1.layer = 2;
			}
			//パタン
			pd1.image = images.pxBoss[1];
		}

		//3: 迷走状態
		if (pd1.c == 3) {
			// x and y follow sine and cosine at different rates, tracing a looping path centred on
			// x 192, y 240 with a 160 px radius.
			pd1.x = (int)(Math.sin(pd1.u * 0.0072)*160) + 192;
			pd1.y = -(int)(Math.cos(pd1.v * 0.009)*160) + 192 + 48;
			pd1.u++;
			pd1.v++;
			pd1.t++;
			ParamData pd2;							//ビデオパタン用のパラメータ
			//カウンター（ディレイ）が終わったら敵を生み出す
			if (pd1.t > 100 && pd1.y < 100 && pd1.d < 4 && (pd2 = getSpaceData()) != null) {
				// Alternates between enemy types 1 and 2 by i's parity; spawns only near the top
				// and once durability is below 4.
				pd2.action = mvEnemy1 + pd1.i % 2;
				pd1.i = (pd1.i+1)%12;
				pd2.x = pd1.x;
				pd2.y = pd1.y;
				pd2.c = 1;
				pd2.i = ((pd1.x & 2)==0)? 1: -1;
				pd1.t = 0;
			}
			// Shots come every 25 frames in the first three slots of each 250-frame cycle, using
			// faster directions than phase 1.
			if ((pd1.t % 25 == 0) && ((pd1.t / 25 % 10)<3) && (pd2 = getSpaceData()) != null) {
				pd2.action = mvVideo;
				pd2.x = pd1.x;
				pd2.y = pd1.y - 48;
				if (pd1.i == 0){
					pd2.u = -2;
					pd2.v = -3;
				}
				if (pd1.i == 1){
					pd2.u = 0;
					pd2.v = -4;
				}
				if (pd1.i == 2){
					pd2.u = 2;
					pd2.v = -3;
				}
				if (pd1.i == 3){
					pd2.u = 3;
					pd2.v = -2;
				}
				if (pd1.i == 4){
					pd2.u = 4;
					pd2.v = 0;
				}
				if (pd1.i == 5){
					pd2.u = 3;
					pd2.v = 2;
				}
				if (pd1.i == 6){
					pd2.u = 2;
					pd2.v = 3;
				}
				if (pd1.i == 7){
					pd2.u = 0;
					pd2.v = 4;
				}
				if (pd1.i == 8){
					pd2.u = -2;
					pd2.v = 3;
				}
				if (pd1.i == 9){
					pd2.u = -3;
					pd2.v = 2;
				}
				if (pd1.i == 10){
					pd2.u = -4;
					pd2.v = 0;
				}
				if (pd1.i == 11){
					pd2.u = -3;
					pd2.v = -2;
				}
				pd1.i = (pd1.i+1)%12;
			}
			//パタン
			pd1.image = images.pxBoss[1];
			// Compares image references: while the message slot shows image 7 the boss uses the
			// closed-mouth image 0.
			if (bossWord.image == images.pxBoss[7]) pd1.image = images.pxBoss[0];		//やられ中は口が動かない

			//残体力チェック
			if (pd1.d <= 0) {
				pd1.c = 4;
				pd1.t = 0;
			}
		}
		
		//4: 死体処理
		if (pd1.c == 4) {
			//初期化＆前処理
			if (pd1.t == 0) {
				
				//敵消去
				for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
					ParamData pd2 = datas[i];
					// On the first death frame every enemy, fire and shot is turned into dust.
					if (pd2.action >= mvEnemy0 && pd2.action <= mvEnemy9 ||
						pd2.action == mvFire ||
						pd2.action == mvVideo) {
						pd2.action = mvDust;
						pd2.bInitialize = false;
					}
				}
				// The clear wait of 405 frames outlasts the 376-frame death sequence, so mode 2
				// starts after the boss is gone.
				clearWait = 45 * 9;
			}
			
			//爆発
			if (pd1.t == 60) bossWord.c = 10;
			if (pd1.t == 120) bossWord.c = 11;
			// Between frames 121 and 374 typeDraw 2 is set with rate shrinking from 254 to 1 as t
			// rises.
			if (pd1.t > 120 && pd1.t < 375) {
				pd1.typeDraw = 2;
				pd1.rate = 375 - pd1.t;
			}
			pd1.t++;
			if (pd1.t > 375) {
				pd1.clear();
			}
		}
		
		//無敵点滅処理
		if (pd1.b > 0) {
			// Blinking alternates images 2 and 3 while b is above 20 and shows image 2 for the
			// rest.
			pd1.image = images.pxBoss[(pd1.b > 20 && pd1.b % 2 == 0)? 3: 2];
			pd1.b--;
			//無敵中は上位レイヤーで描画
			pd1.layer = 2;
		}
		//プレイヤーとのあたり処理
		if (player1.action == mvPlayer1 && checkCrash(pd1, player1) && pd1.d > 0 && player1.b == 0) {
			// Contact kills only while durability remains, so the dying boss is harmless.
			player1.action = mvPlayer1Lost;
			player1.bInitialize = false;
			bossWord.c = 7;
		}
		if (player2.action == mvPlayer2 && checkCrash(pd1, player2) && pd1.d > 0 && player2.b == 0) {
			player2.action = mvPlayer2Lost;
			player2.bInitialize = false;
			bossWord.c = 7;
		}
	}

	//移動処理 ビデオ
	//   : ParamData : 移動先のパラメータデータ
	private void mvVideo(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
			pd1.layer = 3;
		}
		//イメージ選択
		pd1.image = images.pxVideo[(pd1.t / 2) & 7];
		//移動処理
		pd1.x += pd1.u;
		pd1.y += pd1.v;
		pd1.t++;

		//プレイヤーとのあたり処理
		if (player1.action == mvPlayer1 && checkCrash(pd1, player1) && player1.b == 0) {		//  1P
			// A hit kills the player, sets message 7 and removes the shot.
			player1.action = mvPlayer1Lost;
			player1.bInitialize = false;
			bossWord.c = 7;
			pd1.clear();
		}
		if (player2.action == mvPlayer2 && checkCrash(pd1, player2) && player2.b == 0) {		//  2P
			player2.action = mvPlayer2Lost;
			player2.bInitialize = false;
			bossWord.c = 7;
			pd1.clear();
		}

		//画面外に出たとき
		if (pd1.x < 0 || pd1.x > 384 || pd1.y < 0 || pd1.y > 400) pd1.clear();
	}

	//移動処理 教世主の言い訳
	//   : ParamData : 移動先のパラメータデータ
	private void mvBossWord(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
			pd1.layer = 3;
		}
		// c is a request slot: any non-zero value shows that boss image for 60 frames and is then
		// cleared; it is read only while this slot's action is mvBossWord.
		if (pd1.c != 0) {			//表示するメッセージの指定
			pd1.t = 60;
			// The same c values (6 to 11) are set elsewhere as message requests.
			pd1.image = images.pxBoss[pd1.c];
			pd1.c = 0;
		}
		if (pd1.t > 0) {
			pd1.x = boss1.x;
			pd1.y = boss1.y - 96;
			// Keeps the message within x 40 to 344 and at y 40 or lower on screen, tracking 96 px
			// above the boss.
			if (pd1.x > 344)  pd1.x = 344;			//画面内に収める
			if (pd1.x < 40)   pd1.x = 40;
			if (pd1.y < 40)   pd1.y = 40;
			pd1.t--;
			if (pd1.t == 0) pd1.image = null;
		}
	}

	//移動処理 ホコリ
	//   : ParamData : 移動先のパラメータデータ
	private void mvDust(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
			// Only the lowest bit of c is kept so it selects fire image row 0 or 1.
			pd1.c &= 1;
			pd1.t = 0;
		}
		//イメージ選択
		pd1.image = images.pxFire[pd1.c][(pd1.t & 2)/2 + 4];
		// The image alternates frames 4 and 5 every two frames, and the dust frees itself after 21
		// frames.
		pd1.t++;
		if (pd1.t > 20) pd1.clear();
	}

	//移動処理 スコア
	//   : ParamData : 移動先のパラメータデータ
	private void mvScore(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
			pd1.layer = 3;
		}
		pd1.y--;
		// t increases only on frames where y is odd, so the popup rises for about 42 frames before
		// clearing.
		pd1.t += (pd1.y & 1);
		if (pd1.t > 20) pd1.clear();
	}

	//移動処理 水面
	//   : ParamData : 移動先のパラメータデータ
	private void mvWell(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			// Nothing moves here; only the first-frame initialization flag is set.
			pd1.bInitialize = true;
		}
	}

	//移動処理 コイン
	//   : ParamData : 移動先のパラメータデータ
	private void mvCoin(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
			// A 28 px tall hitbox offset 8 px down; the width comes from whatever the slot already
			// holds.
			pd1.heightAttack = 28;
			pd1.cyAttack = 8;
		}
		//移動処理
		pd1.t = (pd1.t + ((pd1.i > 0)? 7: 1)) & 7;		//右はデクリメント，左はインクリメント
		
		// Frames cycle through pxCoin[0] to [3], two ticks each; moving right steps t by 7 (minus
		// one), left by 1.
		pd1.image = images.pxCoin[pd1.t / 2];
		// Moves 2 px per frame; a coin with i 0 stays still and skips wall, gravity and coin-coin
		// handling.
		pd1.x += pd1.i*2;

		//画面処理：画面外はループ
		if (pd1.i != 0) {
			// Walls at the side cells reverse the coin like the enemies.
			if (map[pd1.x / 12 + 7][pd1.y / 12 + 8] > 0)		pd1.i = 1;
			if (map[pd1.x / 12 + 9][pd1.y / 12 + 8] > 0)		pd1.i = -1;
			if (map[pd1.x / 12 + 8][pd1.y / 12 + 9] <= 0) {		//穴のとき
				if (pd1.v < 10) 		pd1.v++;
			}
			// The landing test looks one cell behind the direction of travel, so a coin falling
			// past a ledge edge does not catch on it.
			if (pd1.v >= 0 && map[pd1.x / 12 + 8 - pd1.i][(pd1.y + pd1.v  - 11) / 12+ 9] > 0) {//着地チェック
				pd1.y = (pd1.y + pd1.v - 11) / 12 *12 + 11;
				pd1.v = 0;
			}else {						//移動	　判定を変えたのは垂直移動のときのはまり防止のため
				pd1.y += pd1.v;
			}
		}	
		pd1.x = (pd1.x + 384) % 384;
		if (pd1.y < -12)	pd1.y += 408;
		if (pd1.y > 396)	pd1.y -= 408;

		//プレイヤーとのあたり処理
		if (player1.action == mvPlayer1 && checkCrash(pd1, player1)) {		//  1P
			// Collecting gives 500 points; only a stationary coin (i 0) also lowers the enemy
			// count.
			pd1.action = mvDust;
			pd1.bInitialize = false;
			entryScore(state1, 1, pd1.x, pd1.y - 48);
			if (pd1.i == 0) countEnemy--;
			state1.coin++;
		}
		if (player2.action == mvPlayer2 && checkCrash(pd1, player2)) {		//  2P
			pd1.action = mvDust;
			pd1.bInitialize = false;
			entryScore(state2, 1, pd1.x, pd1.y - 48);
			if (pd1.i == 0) countEnemy--;
			state2.coin++;
		}

		//敵・コインとのあたり処理
		if (pd1.i != 0)
		for (int i = INDEX_OTHER; i < MAX_DATA; i++) {
			ParamData pd2 = datas[i];
			if (pd1 != pd2) {
				if (((pd2.action >= mvEnemy0 && pd2.action <= mvEnemy9) || pd2.action == mvCoin) && checkCrash(pd1, pd2)) {
					pd1.i = (pd1.x < pd2.x)? -1: 1;
					if (pd2.d < 2) {
						if (pd2.i != 0) {
							pd2.i = (pd2.x < pd1.x)? -1: 1;
						}
					}
				}
			}
		}
		
		//パイプに入って退出
		if (pd1.d == 0) {
			// Unlike enemies, coins enter a pipe from either direction, with a band from pipe y to
			// 12 px below.
			if (pd1.x < pipe2.x +60 && pd1.x > pipe2.x +50 && 
				pd1.y <= pipe2.y + 12 && pd1.y >= pipe2.y) {
				// Packs c * 1000 + direction * 100 + 12; mvInOut sees the coin action and frees
				// the slot instead of requeuing.
				pd1.c = pd1.c * 1000 + ((pd1.i <0)?0:1)*100+pd1.action;
				pd1.action = mvInOut;
				pd1.y = pipe2.y - 2;
				pd1.d = 1;
				pd1.bInitialize = false;
			}
			if (pd1.d == 0 && pd1.x < pipe3.x -50 && pd1.x > pipe3.x -60 && 
				pd1.y <= pipe3.y + 12 && pd1.y >= pipe3.y) {
				pd1.c = pd1.c * 1000 + ((pd1.i <0)?0:1)*100+pd1.action;
				pd1.action = mvInOut;
				pd1.y = pipe3.y - 2;
				pd1.d = 1;
				pd1.bInitialize = false;
			}
		}
		
	}

	//移動処理 パワーブロックコイン
	//   : ParamData : 移動先のパラメータデータ
	private void mvPower(ParamData pd1) {
		//初期化＆前処理
		if (!pd1.bInitialize) {
			pd1.bInitialize = true;
			// Three hits: the image index 3 - d steps 0, 1, 2, and checkPowerBlock clears the
			// block when d reaches 0.
			pd1.d = 3;						//3回たたくと消える
		}
		
		//移動処理
		pd1.image = images.pxPower[3 - pd1.d];
	}

}
