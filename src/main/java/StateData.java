public class StateData{
 //変数の定義 //スコア・残り人数 等……

 //変数の定義・主人公の状態1を定義
 public int score;           //スコア
 /**
  * A new game starts with 2 in reserve; -1 marks a player who is not in play.
  */
 public int stock;           //残り
 public int combo;           //コンボ
 public int x,y;             //座標 主人公の現在位置を保存しておき経由してもらう
 public int coin;            //所持コイン

 //変数の定義・主人公の状態を機転に初期化
 StateData(){
  clear();
 }
 //変数の定義・主人公の状態をステージ中に初期化
 void clearStage(){  //主人公の状態をステージ中に初期化
  combo=0;
  coin=0;
 }
 //変数の定義・主人公の状態を機転に初期化
 void clear(){  //主人公の状態を機転に初期化
  score=0;
  stock=2;
  clearStage();
 }
}
