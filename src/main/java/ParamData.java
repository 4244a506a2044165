public class ParamData
{
//変数定義
public int type;            //タイプ
 public int action;          //アクション
 PixelSprite image;          //映す画像のアドレス
 public int typeDraw;        //画像変換の種類を指定します

 public int layer;           //高さ
 public int rate;            //透明(255:不透明 0:透明)
 public int u,v;             //移動速度
 public int x,y;             //位置

 /**
  * clear() resets this to false along with every other field.
  */
 public boolean bInitialize; //オブジェクトが使用中ならtrue

 //攻撃判定情報
 public int widthAttack,heightAttack; //横幅、高さ
 public int cxAttack,cyAttack;        //重心座標

 //その他の処理でためておいた変数
 public ParamData link;      //サブ構造体
 public boolean j;           //汎用フラグ変数
 public int i;               //汎用整数変数
 public int n;               //アクション実行カウント
 public int t;               //アクションカウント
 public int a;               //汎用整数変数
 public int d;               //汎用整数変数
 public int e;               //汎用整数変数
 public int c;               //敵の種類
 public int b;               //汎用整数変数

 //コンストラクタ
 public ParamData(){ clear(); }
 //初期化
 public void
 clear()
 {
  type=0;action=0;
  image=null;typeDraw=0;
  // Defaults after clear are layer 2, fully opaque, and a 16x16 attack box centred on the origin.
  layer=2;rate=255;
  v=0;u=0;y=0;x=0;
  bInitialize=false;
  widthAttack=16;heightAttack=16;cxAttack=0;cyAttack=0;
  link=null;
  j=false;i=0;
  n=0;
  t=0;e=0;d=0;
  c=0;
  b=0;
  a=0;
 }
}
