/*
 * Builds a level from a line-oriented text map. LoadMap reads a header holding the map bounds and
 * a texture list, then a run of records. Each record becomes either a textured Polygon kept for
 * drawing, or Box2D bodies, fixtures, joints and body images created through Box2DHelper in the
 * given World. Parsing depends on readLine putting back a trailing newline, so
 * getValueBetweenStrings can cut values up to "\n" or ")\n" markers. Physics values arrive in
 * pixels and degrees and are scaled by Constants.TO_METERS or converted to radians before use.
 * After loading, MoveMap changes the scroll offsets that DrawMap uses to cull and shift the
 * polygons.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.bikestunt.Constants;
import com.taltavik.bikestunt.GamePlayView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedReader;

/**
 * An instance is fully built by its constructor, so there is no separate load call. Afterwards
 * only the scroll offsets change, through MoveMap.
 */
public class PolygonMap {
    /**
     * Maps each texture name, exactly as written in the header, to its Bitmap. loadTextures fills
     * it before any record is parsed, so polygon and image records can look their texture up by
     * name.
     */
    public DictionaryKeyValue textures;
    /**
     * Holds Polygon objects in file order, and DrawMap visits them in that same order.
     */
    public ArrayList polygons;

    /**
     * These are the map bounds taken from the first line of the file. MoveMap reads only their Y
     * values, to clamp vertical scrolling.
     */
    public Point dimensionTopLeft;
    public Point dimensionBottomRight;
    /**
     * These are accumulated scroll offsets. DrawMap adds startX and startY to its culling window,
     * and passes negated, int-truncated copies of all three offsets to each Polygon's draw.
     */
    public float startX;
    public float startY;
    public float startZ;

    public PolygonMap(String path, World box2dWorld) throws Exception {
        // Both collections must exist before LoadMap runs, because loadTextures and the record
        // loop write into them. Any parse or I/O exception from LoadMap propagates out of the
        // constructor, and any physics objects made before it stay in box2dWorld.
        textures = new DictionaryKeyValue();
        polygons = new ArrayList();
        LoadMap(path, box2dWorld);
    }

    /**
     * The file must begin with five header lines: dimension, an ignored line, textures, and two
     * more ignored lines. Polygon records follow, then optional sections in this order:
     * COLLISIONS==>, ENTITIES==>, SENSORS==>. Because of the order of the checks below, no section
     * can be followed by an earlier one.
     */
    private void LoadMap(String path, World box2dWorld) throws Exception {
        // Gdx.files.internal resolves paths relative to the internal assets root, so a leading
        // slash is stripped first.
        if (path.startsWith("/"))
            path = path.substring(1);

        Debug.print("Loading..." + path, (short) 1);

        BufferedReader r = new BufferedReader(Gdx.files.internal(path).reader());
        String line = "";
        //Map Dimensions
        line = readLine(r);
        // A line such as "dimension: 0,0,4000,1200" yields top-left (0,0) and bottom-right
        // (4000,1200). Fewer than four comma-separated numbers make the indexing below throw.
        String dim = getValueBetweenStrings(line, "dimension: ", "\n");
        String[] dim_arr = Utility.split(dim, ",");
        dimensionTopLeft = new Point(Float.parseFloat(dim_arr[0]), Float.parseFloat(dim_arr[1]));
        dimensionBottomRight = new Point(Float.parseFloat(dim_arr[2]), Float.parseFloat(dim_arr[3]));
        // The line after the dimension line is read and discarded without being inspected.
        line = readLine(r);

        Debug.print("Map Dimensions: dimensionTopLeft = " + dimensionTopLeft.toString() + ", dimensionsBottomRight = " + dimensionBottomRight.toString(), (short) 1);

        //Textures
        line = readLine(r);
        // The third line holds the texture list. Loading it here, before any record, is what lets
        // records resolve texture names.
        loadTextures(line);
        // Two more header lines are skipped, so the first record must start on the sixth line.
        line = readLine(r);
        line = readLine(r);
        //Polygons
        boolean isSensorLayer = false;
        // Once set, these flags are never cleared. After SENSORS==> every later non-blank line,
        // even another marker, is read as a sensor name. In the same way, after ENTITIES==> a
        // COLLISIONS==> line is treated as an entity name.
        boolean isEntitiesLayer = false;
        boolean isCollisionLayer = false;
        while ((line = readLine(r)) != null) {
            // trim strips the newline that readLine adds back, so empty and whitespace-only lines
            // are skipped anywhere, including between records.
            if (line.trim().equals("")) {
                continue;
            }
            else if (isSensorLayer) {
                String name = line.trim();

                line = readLine(r);
                String cord = getValueBetweenStrings(line, "position: (", ")");
                // getVector needs three comma-separated components even though only x and y are
                // used.
                float[] position = getVector(cord);

                line = readLine(r);
                // The radius is cut up to the appended newline and parsed as a float in the
                // createSensor call, where a malformed value throws.
                String radius = getValueBetweenStrings(line, "radius: ", "\n");

                line = readLine(r);
                DictionaryKeyValue attributes = getAttributes(line);

                createSensor(box2dWorld, name, position, Float.parseFloat(radius), attributes);
                continue;
            }
            else if (line.trim().equals("SENSORS==>")) {
                isSensorLayer = true;
                continue;
            }
            else if (isEntitiesLayer) {
                String name = line.trim();

                line = readLine(r);
                String cord = getValueBetweenStrings(line, "position: (", ")");
                float[] position = getVector(cord);

                line = readLine(r);
                DictionaryKeyValue attributes = getAttributes(line);

                // The reader is passed along because physicsBody and physicsImage entities take
                // their shape and texture lines straight from the stream.
                createEntity(box2dWorld, name, position, attributes, r);
                continue;
            }
            else if (line.trim().equals("ENTITIES==>")) {
                isEntitiesLayer = true;
                continue;
            }
            else if (isCollisionLayer) {
                String name = line.trim();

                line = readLine(r);
                String cord = getValueBetweenStrings(line, "position: (", ")");
                float[] position = getVector(cord);
                line = readLine(r);
                cord = getValueBetweenStrings(line, "dimension: (", ")");
                float[] dimension = getVector(cord);

                line = readLine(r);
                cord = getValueBetweenStrings(line, "vertices: (", ")\n");
                // For a line "vertices: (0,0),(50,10)" the value cut up to ")\n" is "0,0),(50,10".
                // Splitting on "),(" gives "0,0" and "50,10".
                String[] vertices = Utility.split(cord, "),(");
                Vector2[] vertices1 = getVectors2D(vertices);

                line = readLine(r);
                cord = getValueBetweenStrings(line, "edges: (", ")\n");
                String[] edges = Utility.split(cord, "),(");
                // Each edge is a pair of vertex indices, parsed as floats and later cast to int in
                // createCollision.
                Vector2[] edges1 = getVectors2D(edges);

                line = readLine(r);
                DictionaryKeyValue attributes = getAttributes(line);

                createCollision(box2dWorld, name, position, dimension, vertices1, edges1, attributes);
                continue;
            }
            else if (line.trim().equals("COLLISIONS==>")) {
                isCollisionLayer = true;
                continue;
            }

            //Cord
            String cord = getValueBetweenStrings(line, "position: (", ")");

            // Any other non-blank line seen before the first marker starts a polygon record. That
            // line carries the position itself, and six more lines follow: dimension, 3D vertices,
            // triangles, uvs, texture and attributes.
            float[] position = getVector(cord);

            line = readLine(r);
            cord = getValueBetweenStrings(line, "dimension: (", ")");
            float[] dimension = getVector(cord);

            line = readLine(r);
            cord = getValueBetweenStrings(line, "vertices: (", ")\n");

            String[] vertices = Utility.split(cord, "),(");
            // Polygon vertices carry three components, unlike the 2D vertices used by collisions
            // and physics shapes.
            Vector3[] vertices2 = getVectors(vertices);

            line = readLine(r);
            String triangles = getValueBetweenStrings(line, "triangles: ", "\n");
            String[] triangles1 = Utility.split(triangles, ",");
            // Integer.parseInt does not trim, so triangle indices must be written without spaces
            // around the commas, or parsing throws NumberFormatException.
            int[] triangles2 = typeCastAsInteger(triangles1);

            line = readLine(r);
            cord = getValueBetweenStrings(line, "uvs: (", ")\n");
            String[] uvs = Utility.split(cord, "),(");
            Vector2[] uvs1 = getVectors2D(uvs);

            line = readLine(r);
            String texture1 = getValueBetweenStrings(line, "texture: ", "\n");

            line = readLine(r);
            DictionaryKeyValue attributes = getAttributes(line);

            // The texture name is the raw text after "texture: " and must match a header entry
            // exactly, including any spaces.
            Polygon p = new Polygon(position, dimension, vertices2, triangles2, uvs1, (Bitmap) textures.get(texture1), attributes);
            polygons.addElement(p);
        }
        r.close();
    }

    /**
     * Scrolling adds to all three offsets. Only Y is clamped, and X and Z are left unbounded.
     */
    public void MoveMap(float scrollX, float scrollY,float scrollZ) {
        startX += scrollX;
        startY += scrollY;
        startZ+=scrollZ;


        // The top clamp is skipped while accelerometer control or map viewing is active in
        // GamePlayView, which lets startY go above the top bound then.
        if (startY < dimensionTopLeft.Y  && !GamePlayView.instance.startAccelometer && !GamePlayView.instance.viewMap) {
            startY = dimensionTopLeft.Y;
        }
        // With bottom 2000 and screenHeight 800, a startY of 1300 gives 2100 > 2000, so startY
        // becomes 1200. This check runs after the top clamp, so on a map shorter than the screen
        // the bottom bound wins and startY can end up above the top.
        if (startY + GameManager.screenHeight > dimensionBottomRight.Y) {
            startY = dimensionBottomRight.Y - GameManager.screenHeight;
        }
    }

    /**
     * The parameters startX and startY hide the fields of the same name. rangeX and rangeY are far
     * edges measured from the scroll offset, not widths added to the parameter startX.
     */
    public void DrawMap(PolygonSpriteBatch batch, int startX, int startY, int rangeX, int rangeY) {
        for (int i = 0; i < polygons.size(); i++) {
            Polygon p = (Polygon) polygons.elementAt(i);

            // Each polygon is treated as a box of its dimensions centred on its position. For
            // example, with this.startX 100, startX 0 and rangeX 800, the window is 100..900. A
            // polygon at 950 with width 200 spans 850..1050 and is drawn, while one at 1000 with
            // width 100 starts at 950 and is skipped.
            if (p.position[0] + p.dimensions[0] / 2 > this.startX + startX &&
                    p.position[0] - p.dimensions[0] / 2 < this.startX + rangeX &&
                    p.position[1] + p.dimensions[1] / 2 > this.startY + startY &&
                    p.position[1] - p.dimensions[1] / 2 < this.startY + rangeY) {
                
                
                // The offsets are negated so the polygons shift opposite to the scroll, and the
                // int casts truncate fractional scroll toward zero.
                p.draw(batch,(int) -this.startX, (int) -this.startY, (int) -this.startZ);
            }
        }
    }

    /**
     * Turns a collision record into one edge fixture for each edge entry. The fixtures are named
     * name>edge0, name>edge1 and so on, and every collision record attaches its edges to the body
     * found under ">ground".
     */
    public void createCollision(World box2dWorld, String name, float[] position, float[] dimension, Vector2[] vertices, Vector2[] edges, DictionaryKeyValue attributes) {

        // The ground body is looked up first, and a static body named "ground" is created only
        // when the lookup returns null.
        Body body = (Body) Box2DHelper.bodies.get(">ground");

        if (body == null)
            body = Box2DHelper.createBody(box2dWorld, "ground", BodyDef.BodyType.StaticBody, 0, 0, 0, false, false, false, Vector2.Zero, 0, Vector2.Zero, true, true, "", null);


        Vector2 position1 = new Vector2(position[0], position[1]);

        for (int i = 0; i < edges.length; i++) {
            // The edge's x and y hold indices into vertices. An index at or beyond vertices.length
            // throws ArrayIndexOutOfBoundsException.
            Vector2 vertex1 = vertices[(int) edges[i].x];
            Vector2 vertex2 = vertices[(int) edges[i].y];
            // Vertices are local to the record's position. With position (100,50) and vertex
            // (10,0) the point becomes (110,50) before it is scaled to meters.
            vertex1 = Utility.add(position1, vertex1);
            vertex2 = Utility.add(position1, vertex2);

            // pixels to physics units
            vertex1 = Utility.mul(vertex1, Constants.TO_METERS);

            vertex2 = Utility.mul(vertex2, Constants.TO_METERS);

            // These fixtures use category 0x0001 and mask 0xFFFF, which differ from the filter
            // keys read for sensors and physics bodies.
            Box2DHelper.createEdgeFixture(body, name + ">edge" + i, vertex1, vertex2, 1f, 0x0001, 0xFFFF, 0, 1f, 0, false, new MassData(), "", attributes);
        }

    }

    /**
     * Creates a static body at the sensor position, converted to meters, and gives it one sensor
     * circle fixture of the given radius.
     */
    public void createSensor(World box2dWorld, String name, float[] position, float radius, DictionaryKeyValue attributes) {
        Vector2 position1 = new Vector2(position[0], position[1]);
        Body body = Box2DHelper.createBody(box2dWorld, name, BodyDef.BodyType.StaticBody, 0, 0, 0, false, false, false, Vector2.Zero, 0, Utility.mul(position1, Constants.TO_METERS), true, true, "sensors", attributes);

        int categoryBits;
        // Sensors read filter settings from underscore keys (filter_categoryBits and the like),
        // while physics bodies use hyphen keys. When a key is missing, the value defaults to
        // category 1, mask 65535 and group 0.
        if (attributes.get("filter_categoryBits") == null) {
            categoryBits = 1;
        } else {
            categoryBits = Integer.parseInt((String) attributes.get("filter_categoryBits"));
        }

        int maskBits;
        if (attributes.get("filter_maskBits") == null) {
            maskBits = 65535;
        } else {
            maskBits = Integer.parseInt((String) attributes.get("filter_maskBits"));
        }

        int groupIndex;
        if (attributes.get("filter_groupIndex") == null) {
            groupIndex = 0;
        } else {
            groupIndex = Integer.parseInt((String) attributes.get("filter_groupIndex"));
        }

        // The circle sits at the body origin with density 0. The isSensor argument is true, so the
        // circle only reports overlaps.
        Box2DHelper.createCircleFixture(body, name, Vector2.Zero, radius * Constants.TO_METERS, 0.0f,
                categoryBits, maskBits, groupIndex,
                0, 0, true, new MassData(), "sensors", attributes);
    }

    /**
     * Dispatches on the entityType attribute. An unrecognised type, or a gameObject with any name
     * other than "bike", creates nothing and reads no extra lines.
     */
    public void createEntity(World box2dWorld, String name, float[] position, DictionaryKeyValue attributes, BufferedReader reader) throws Exception {
        if (((String) attributes.get("entityType")).equals("physicsBody")) {
            createPhysicsBody(box2dWorld, name, position, attributes, reader);
        } else if (((String) attributes.get("entityType")).equals("physicsJoint")) {
            createPhysicsJoint(box2dWorld, name, position, attributes, reader);
        } else if (((String) attributes.get("entityType")).equals("physicsImage")) {
            createPhysicsImage(box2dWorld, name, position, attributes, reader);
        } else if (((String) attributes.get("entityType")).equals("gameObject")) {
            if (name.equals("bike")) {
                // The bike is loaded from "/bike.json" at the record's position as written in the
                // file; this code applies no meter conversion here.
                Box2DHelper.load(box2dWorld, "/bike.json", position[0], position[1], true);
            }
        }
    }

    /**
     * Every attribute read below without a null check is required. Float.parseFloat and
     * Integer.parseInt throw on a missing value, while Boolean.parseBoolean turns a missing value
     * into false.
     */
    private void createPhysicsBody(World box2dWorld, String name, float[] position, DictionaryKeyValue attributes, BufferedReader reader) throws Exception {
        float toRadian = MathUtils.degreesToRadians;
        //bodyDef
        String type = (String) attributes.get("type");
        // Angles and angular velocity are given in degrees. Multiplying by
        // MathUtils.degreesToRadians turns 90 into about 1.5708.
        float angle = Float.parseFloat((String) attributes.get("angle")) * toRadian;
        float angularDamping = Float.parseFloat((String) attributes.get("angularDamping")); // if == 0 ..no angular damping
        float angularVelocity = Float.parseFloat((String) attributes.get("angularVelocity")) * toRadian;
        boolean awake = Boolean.parseBoolean((String) attributes.get("awake"));
        boolean bullet = Boolean.parseBoolean((String) attributes.get("bullet"));
        boolean fixedRotation = Boolean.parseBoolean((String) attributes.get("fixedRotation"));

        String x_linearVelocity;
        String y_linearVelocity;
        // Vector attributes are written as "x,y" and split on the comma, and each part is then
        // parsed as a float.
        x_linearVelocity = Utility.split((String) attributes.get("linearVelocity"), ",")[0];
        y_linearVelocity = Utility.split((String) attributes.get("linearVelocity"), ",")[1];

        Vector2 linearVelocity = new Vector2(Float.parseFloat(x_linearVelocity), Float.parseFloat(y_linearVelocity));

        //massData
        float mass = Float.parseFloat((String) attributes.get("massData-mass"));

        String x_massDataCenter;
        String y_massDataCenter;
        x_massDataCenter = Utility.split((String) attributes.get("massData-center"), ",")[0];
        y_massDataCenter = Utility.split((String) attributes.get("massData-center"), ",")[1];

        Vector2 massCenter = new Vector2(Float.parseFloat(x_massDataCenter), Float.parseFloat(y_massDataCenter));
        float massI = Float.parseFloat((String) attributes.get("massData-I"));

        float linearDamping = Float.parseFloat((String) attributes.get("linearDamping"));

        Vector2 position1 = new Vector2(position[0], position[1]);
        // The position is in pixels and is scaled to meters before the body is created.
        position1 = Utility.mul(position1, Constants.TO_METERS);

        // The MassData built from the attributes goes to whichever fixture is created below.
        MassData massData = new MassData();
        massData.center.set(massCenter);
        massData.I = massI;
        massData.mass = mass;

        BodyDef.BodyType bodyType;
        // Any type other than "static" or "kinematic", including a misspelt one, produces a
        // dynamic body.
        if (type.equals("static")) {
            bodyType = BodyDef.BodyType.StaticBody;
        } else if (type.equals("kinematic")) {
            bodyType = BodyDef.BodyType.KinematicBody;
        } else {
            bodyType = BodyDef.BodyType.DynamicBody;
        }


        Body body = Box2DHelper.createBody(box2dWorld, name, bodyType, angle, angularDamping, angularVelocity, awake, bullet, fixedRotation, linearVelocity, linearDamping, position1, true, true, "", attributes);

        String fixtureId = name;
        float density = Float.parseFloat((String) attributes.get("density"));
        // Physics bodies use hyphen-named filter keys and require all three; there are no defaults
        // as there are for sensors.
        int categoryBits = Integer.parseInt((String) attributes.get("filter-categoryBits"));
        int maskBits = Integer.parseInt((String) attributes.get("filter-maskBits"));
        int groupIndex = Integer.parseInt((String) attributes.get("filter-groupIndex"));
        float friction = Float.parseFloat((String) attributes.get("friction"));
        float restitution = Float.parseFloat((String) attributes.get("restitution"));
        boolean isSensor = Boolean.parseBoolean((String) attributes.get("sensor"));
        String shape = (String) attributes.get("shape");



        // The line right after the attributes defines the shape. Its format depends on the shape
        // attribute, and an unknown shape uses this line for nothing.
        String line = readLine(reader);
        if (shape.equals("circle")) {
            String radius = getValueBetweenStrings(line, "radius: ", "\n");
            float radius1 = Float.parseFloat(radius) * Constants.TO_METERS;

            // The circle is centred on the body origin, so the image quad below is centred there
            // as well.
            Vector2 position2 = Vector2.Zero;
            Box2DHelper.createCircleFixture(body, fixtureId, position2, radius1, density,
                    categoryBits, maskBits, groupIndex,
                    friction, restitution, isSensor,
                    massData, "", attributes);

            // The line after the radius is always read. It is used only when it begins with
            // "texture:", and otherwise it is dropped and not seen by LoadMap.
            line = readLine(reader);
            if (line.startsWith("texture:")) {
                // The quad's four corners are split into two triangles, (0,1,3) and (2,0,3), so
                // the whole square is covered.
                int[] triangles2 = new int[6];
                triangles2[0] = 0;
                triangles2[1] = 1;
                triangles2[2] = 3;
                triangles2[3] = 2;
                triangles2[4] = 0;
                triangles2[5] = 3;

                // The UVs put texture v=1 at the two corners with -radius y and v=0 at the +radius
                // corners. This matches the y flip applied to the vertices below.
                Vector2[] uvs = new Vector2[4];
                uvs[0] = new Vector2(0, 1);
                uvs[1] = new Vector2(1, 1);
                uvs[2] = new Vector2(0, 0);
                uvs[3] = new Vector2(1, 0);

                String texture = getValueBetweenStrings(line, "texture: ", "\n");
                // The square is 2·radius1 wide, in meters, around the origin. For a circle it
                // covers exactly the fixture's bounding box.
                Vector2[] vertices = new Vector2[4];
                vertices[0] = new Vector2(position2.x -radius1, position2.y -radius1);
                vertices[1] = new Vector2(position2.x +radius1, position2.y -radius1);
                vertices[2] = new Vector2(position2.x -radius1, position2.y +radius1);
                vertices[3] = new Vector2(position2.x +radius1, position2.y +radius1);

                for (int i = 0; i < vertices.length; i++) {
                    // Image vertices are stored with y negated and in pixel units, the opposite of
                    // the physics coordinates.
                    vertices[i].y = 1 * vertices[i].y * -1;
                    vertices[i] = vertices[i].scl(Constants.TO_PIXELS);
                }

                float opacity;
                // Opacity defaults to 1 and renderOrder to 0 when the attribute is absent.
                if (attributes.get("opacity") == null) {
                    opacity = 1;
                } else {
                    opacity = Float.parseFloat((String) attributes.get("opacity"));
                }

                float renderOrder;
                if (attributes.get("renderOrder") == null) {
                    renderOrder = 0;
                } else {
                    renderOrder = Float.parseFloat((String) attributes.get("renderOrder"));
                }
                Bitmap bitmap = (Bitmap) textures.get(texture);
                Box2DHelper.createBodyImage(box2dWorld, texture, opacity, renderOrder, 1, 1, 0, body, Vector2.Zero, null, bitmap, 0, false, Color.WHITE,
                        triangles2, uvs, vertices, attributes);
            }
        } else if (shape.equals("polygon")) {
            // The vertices are in pixels relative to the body and are scaled to meters for the
            // fixture.
            String cord = getValueBetweenStrings(line, "vertices: (", ")\n");
            String[] vertices = Utility.split(cord, "),(");
            Vector2[] vertices1 = getVectors2D(vertices);
            for (int i = 0; i < vertices1.length; i++) {
                vertices1[i] = Utility.mul(vertices1[i], Constants.TO_METERS);
            }
            Box2DHelper.createPolygonFixture(body, fixtureId, vertices1, density,
                    categoryBits, maskBits, groupIndex,
                    friction, restitution, isSensor,
                    massData, "", attributes);


            // Polygon bodies have an optional image. If the next line starts with "triangles:",
            // two more lines for uvs and texture are required; if not, that line is dropped.
            line = readLine(reader);
            if (line.startsWith("triangles:")) {
                String triangles = getValueBetweenStrings(line, "triangles: ", "\n");
                String[] triangles1 = Utility.split(triangles, ",");
                int[] triangles2 = typeCastAsInteger(triangles1);

                line = readLine(reader);
                cord = getValueBetweenStrings(line, "uvs: (", ")\n");
                String[] uvs = Utility.split(cord, "),(");
                Vector2[] uvs1 = getVectors2D(uvs);

                line = readLine(reader);
                String texture1 = getValueBetweenStrings(line, "texture: ", "\n");
                // The same vertices1 array is reused for the image: each vertex has y negated and
                // is scaled back to pixels after the fixture has been created.
                for (int i = 0; i < vertices1.length; i++) {
                    vertices1[i].y = 1 * vertices1[i].y * -1;
                    vertices1[i] = Utility.mul(vertices1[i], Constants.TO_PIXELS);
                }
                float opacity;
                if (attributes.get("opacity") == null) {
                    opacity = 1;
                } else {
                    opacity = Float.parseFloat((String) attributes.get("opacity"));
                }

                float renderOrder;
                if (attributes.get("renderOrder") == null) {
                    renderOrder = 0;
                } else {
                    renderOrder = Float.parseFloat((String) attributes.get("renderOrder"));
                }
                Bitmap bitmap = (Bitmap) textures.get(texture1);
                Box2DHelper.createBodyImage(box2dWorld, texture1, opacity, renderOrder, 1, 1, 0, body, Vector2.Zero, null, bitmap, 0, false, new Color(1, 1, 1, 1),
                        triangles2, uvs1, vertices1, attributes);
            }
        } else if (shape.equals("edge")) {
            // Edge shapes use only the first two vertices; any extra ones are ignored.
            String cord = getValueBetweenStrings(line, "vertices: (", ")\n");

            String[] vertices = Utility.split(cord, "),(");
            Vector2[] vertices1 = getVectors2D(vertices);
            for (int i = 0; i < vertices1.length; i++) {
                vertices1[i] = Utility.mul(vertices1[i], Constants.TO_METERS);
            }

            Box2DHelper.createEdgeFixture(body, fixtureId, vertices1[0], vertices1[1], density,
                    categoryBits, maskBits, groupIndex,
                    friction, restitution, isSensor,
                    massData, "", attributes);
        }

    }

    /**
     * Builds one joint between two bodies already created from earlier entity records. Nothing is
     * read from reader, and an unknown jointType creates nothing.
     */
    private void createPhysicsJoint(World box2dWorld, String name, float[] position, DictionaryKeyValue attributes, BufferedReader reader) {
        float toRadian = MathUtils.degreesToRadians;
        String jointType = (String) attributes.get("jointType");
        //jointDef
        String jointId = name;
        // Bodies are looked up under ">" plus their name. A body missing from the map gives null,
        // and calling getPosition on it throws, so the joint must come after both bodies in the
        // file.
        Body bodyA = (Body) Box2DHelper.bodies.get(">" + attributes.get("bodyA"));
        Body bodyB = (Body) Box2DHelper.bodies.get(">" + attributes.get("bodyB"));
        String x_worldAnchorA;
        String y_worldAnchorA;
        x_worldAnchorA = Utility.split((String) attributes.get("worldAnchorA"), ",")[0];
        y_worldAnchorA = Utility.split((String) attributes.get("worldAnchorA"), ",")[1];
        Vector2 worldAnchorA = new Vector2(Float.parseFloat(x_worldAnchorA), Float.parseFloat(y_worldAnchorA));
        worldAnchorA = Utility.mul(worldAnchorA, Constants.TO_METERS);
        // Anchors are given in world pixels and turned into body-local meters. For example,
        // "200,100" becomes (200,100)·TO_METERS minus bodyA's position.
        worldAnchorA = Utility.sub(worldAnchorA, bodyA.getPosition());

        String x_worldAnchorB;
        String y_worldAnchorB;
        x_worldAnchorB = Utility.split((String) attributes.get("worldAnchorB"), ",")[0];
        y_worldAnchorB = Utility.split((String) attributes.get("worldAnchorB"), ",")[1];
        Vector2 worldAnchorB = new Vector2(Float.parseFloat(x_worldAnchorB), Float.parseFloat(y_worldAnchorB));
        worldAnchorB = Utility.mul(worldAnchorB, Constants.TO_METERS);
        worldAnchorB = Utility.sub(worldAnchorB, bodyB.getPosition());

        boolean collideConnected = Boolean.parseBoolean((String) attributes.get("collideConnected"));


        DictionaryKeyValue customJointProperties = attributes;

        // Revolute limits, motor speed and reference angle are converted from degrees to radians;
        // maxMotorTorque is used unchanged.
        if (jointType.equals("revolute")) {
            boolean enableLimit = Boolean.parseBoolean((String) attributes.get("enableLimit"));
            boolean enableMotor = Boolean.parseBoolean((String) attributes.get("enableMotor"));
            float jointSpeed = Float.parseFloat((String) attributes.get("jointSpeed"));
            float lowerAngle = Float.parseFloat((String) attributes.get("lowerLimit")) * toRadian;
            float maxMotorTorque = Float.parseFloat((String) attributes.get("maxMotorTorque"));
            float motorSpeed = Float.parseFloat((String) attributes.get("motorSpeed")) * toRadian;
            float refAngle = Float.parseFloat((String) attributes.get("refAngle")) * toRadian;
            float upperAngle = Float.parseFloat((String) attributes.get("upperLimit")) * toRadian;

            Box2DHelper.createRevoluteJoint(box2dWorld, jointId, bodyA, bodyB, worldAnchorA, worldAnchorB,
                    collideConnected, enableLimit, enableMotor, lowerAngle, maxMotorTorque, motorSpeed, refAngle, upperAngle,
                    "", customJointProperties);
        } else if (jointType.equals("distance")) {
            float dampingRatio = Float.parseFloat((String) attributes.get("dampingRatio"));
            float frequency = Float.parseFloat((String) attributes.get("frequency"));
            // The distance length is given in pixels and scaled to meters, while damping ratio and
            // frequency are used as written.
            float length = Float.parseFloat((String) attributes.get("length")) * Constants.TO_METERS;
            Box2DHelper.createDistanceJoint(box2dWorld, jointId, bodyA, bodyB, worldAnchorA, worldAnchorB, collideConnected,
                    dampingRatio, frequency, length,
                    "", customJointProperties);
        } else if (jointType.equals("prismatic")) {
            boolean enableLimit = Boolean.parseBoolean((String) attributes.get("enableLimit"));
            boolean enableMotor = Boolean.parseBoolean((String) attributes.get("enableMotor"));
            String x_localAxisA;
            String y_localAxisA;
            x_localAxisA = Utility.split((String) attributes.get("localAxisA"), ",")[0];
            y_localAxisA = Utility.split((String) attributes.get("localAxisA"), ",")[1];
            Vector2 localAxisA = new Vector2(Float.parseFloat(x_localAxisA), Float.parseFloat(y_localAxisA));
            // Prismatic limits and motor speed are used as written, with no meter or radian
            // conversion; only refAngle is converted.
            float lowerLimit = Float.parseFloat((String) attributes.get("lowerLimit"));
            float maxMotorForce = Float.parseFloat((String) attributes.get("maxMotorForce"));
            float motorSpeed = Float.parseFloat((String) attributes.get("motorSpeed"));
            float refAngle = Float.parseFloat((String) attributes.get("refAngle")) * toRadian;
            float upperLimit = Float.parseFloat((String) attributes.get("upperLimit"));
            Box2DHelper.createPrismaticJoint(box2dWorld, jointId, bodyA, bodyB,
                    worldAnchorA, worldAnchorB,
                    localAxisA, collideConnected, enableLimit, enableMotor,
                    lowerLimit, maxMotorForce, motorSpeed,
                    refAngle, upperLimit,
                    "", customJointProperties);
        } else if (jointType.equals("wheel")) {

            boolean enableMotor = Boolean.parseBoolean((String) attributes.get("enableMotor"));
            String x_localAxisA;
            String y_localAxisA;
            x_localAxisA = Utility.split((String) attributes.get("localAxisA"), ",")[0];
            y_localAxisA = Utility.split((String) attributes.get("localAxisA"), ",")[1];
            Vector2 localAxisA = new Vector2(Float.parseFloat(x_localAxisA), Float.parseFloat(y_localAxisA));
            float maxMotorTorque = Float.parseFloat((String) attributes.get("maxMotorTorque"));
            // The wheel motor speed is converted from degrees to radians, and the spring values
            // are used unchanged.
            float motorSpeed = Float.parseFloat((String) attributes.get("motorSpeed")) * toRadian;
            float springDampingRatio = Float.parseFloat((String) attributes.get("springDampingRatio"));
            float springFrequency = Float.parseFloat((String) attributes.get("springFrequency"));

            Box2DHelper.createWheelJoint(box2dWorld, jointId, bodyA, bodyB,
                    worldAnchorA, worldAnchorB,
                    localAxisA, collideConnected, enableMotor,
                    maxMotorTorque, motorSpeed, springDampingRatio, springFrequency,
                    "", customJointProperties);
        } else if (jointType.equals("rope")) {

            // The rope key is lowercase "maxlength", and its value is passed unscaled.
            float maxLength = Float.parseFloat((String) attributes.get("maxlength"));
            Box2DHelper.createRopeJoint(box2dWorld, jointId, bodyA, bodyB,
                    worldAnchorA, worldAnchorB,
                    collideConnected, maxLength, "", customJointProperties);
        } else if (jointType.equals("motor")) {

            float maxForce = Float.parseFloat((String) attributes.get("maxForce"));
            float maxTorque = Float.parseFloat((String) attributes.get("maxTorque"));
            float correctionFactor = Float.parseFloat((String) attributes.get("correctionFactor"));
            // Motor joints take no anchors, yet worldAnchorA and worldAnchorB were still parsed
            // above, so both attributes must be present.
            Box2DHelper.createMotorJoint(box2dWorld, jointId, bodyA, bodyB,
                    collideConnected, maxForce, maxTorque, "", customJointProperties);
        } else if (jointType.equals("weld")) {

            // The weld reference angle is converted from degrees to radians.
            float refAngle = Float.parseFloat((String) attributes.get("refAngle")) * toRadian;
            float dampingRatio = Float.parseFloat((String) attributes.get("dampingRatio"));
            float frequency = Float.parseFloat((String) attributes.get("frequency"));
            Box2DHelper.createWeldJoint(box2dWorld, jointId, bodyA, bodyB,
                    worldAnchorA, worldAnchorB,
                    collideConnected, refAngle, dampingRatio, frequency,
                    "", customJointProperties);
        } else if (jointType.equals("friction")) {

            float maxForce = Float.parseFloat((String) attributes.get("maxForce"));
            float maxTorque = Float.parseFloat((String) attributes.get("maxTorque"));
            Box2DHelper.createFrictionJoint(box2dWorld, jointId, bodyA, bodyB,
                    worldAnchorA, worldAnchorB,
                    collideConnected, maxForce, maxTorque,
                    "", customJointProperties);
        }

    }

    /**
     * Attaches a textured mesh to the body named by the "body" attribute. Three required lines are
     * read: vertices, triangles and uvs, then texture, with no optional checks.
     */
    private void createPhysicsImage(World box2dWorld, String name, float[] position, DictionaryKeyValue attributes, BufferedReader reader) throws Exception {

        Body body = (Body) Box2DHelper.bodies.get(">" + attributes.get("body"));

        String line = readLine(reader);
        String cord = getValueBetweenStrings(line, "vertices: (", ")\n");

        String[] vertices = Utility.split(cord, "),(");
        Vector2[] vertices1 = getVectors2D(vertices);
        for (int i = 0; i < vertices1.length; i++) {
            float x = body.getPosition().x;
            float y = body.getPosition().y;

            // Vertices are moved to the image position and made relative to the body in pixels,
            // then y is negated. With vertex (10,5), position (100,40) and the body at (bx,by)
            // meters, the result is (110 − bx·TO_PIXELS, 35 − by·TO_PIXELS).
            vertices1[i].x += -x * Constants.TO_PIXELS + position[0];
            vertices1[i].y += y * Constants.TO_PIXELS - position[1];
            vertices1[i].y *= -1;
        }


        // Unlike the body images in createPhysicsBody, the triangle and uv lines here are
        // required, and they are parsed without checking their prefix.
        line = readLine(reader);
        String triangles = getValueBetweenStrings(line, "triangles: ", "\n");
        String[] triangles1 = Utility.split(triangles, ",");
        int[] triangles2 = typeCastAsInteger(triangles1);


        line = readLine(reader);
        cord = getValueBetweenStrings(line, "uvs: (", ")\n");
        String[] uvs = Utility.split(cord, "),(");
        Vector2[] uvs1 = getVectors2D(uvs);


        line = readLine(reader);
        String texture1 = getValueBetweenStrings(line, "texture: ", "\n");

        float opacity;
        if (attributes.get("opacity") == null) {
            opacity = 1;
        } else {
            opacity = Float.parseFloat((String) attributes.get("opacity"));
        }

        float renderOrder;
        if (attributes.get("renderOrder") == null) {
            renderOrder = 0;
        } else {
            renderOrder = Float.parseFloat((String) attributes.get("renderOrder"));
        }

        Bitmap bitmap = (Bitmap) textures.get(texture1);

        // The record position is also passed as an offset in meters, in addition to being folded
        // into the vertices above.
        Vector2 position1 = new Vector2(position[0], position[1]);
        position1 = Utility.mul(position1, Constants.TO_METERS);
        Box2DHelper.createBodyImage(box2dWorld, texture1, opacity, renderOrder, 1, 1, 0, body, position1, null, bitmap, 0, false, new Color(1, 1, 1, 1),
                triangles2, uvs1, vertices1, attributes);
    }

    public void deallocate() {

    }

    /**
     * The texture line is a comma-separated list. Blank entries are skipped, while the others are
     * loaded from /mapData/ and stored under the name as written, untrimmed.
     */
    private void loadTextures(String line) {
        String tex = getValueBetweenStrings(line, "textures: ", "\n");
        String[] textures_arr = Utility.split(tex, ",");
        for (int i = 0; i < textures_arr.length; i++) {
            if (!textures_arr[i].trim().equals("")) {
                Debug.print("Loading Texture: " + textures_arr[i], (short) 1);
                Bitmap b = new Bitmap("/mapData/"+textures_arr[i]);
                textures.put(textures_arr[i], b);
            }
        }
    }

    /**
     * BufferedReader.readLine strips line terminators, so a "\n" is added back. This is what lets
     * the "\n" and ")\n" end markers match. At end of stream it returns null unchanged, which ends
     * the loop in LoadMap.
     */
    private String readLine(BufferedReader r) throws Exception {
        String line = r.readLine();
        if (line != null)
            line += "\n";

        return line;
    }

    /**
     * Returns the text that runs from just after the first start_str to the first end_str,
     * searching both from the start of str. For "position: (1,2,3)\n" with "position: (" and ")",
     * f is 11 and e is 16, which gives "1,2,3". The result is null when end_str does not occur.
     */
    private String getValueBetweenStrings(String str, String start_str, String end_str) {
        int f = str.indexOf(start_str) + start_str.length();
        int e = str.indexOf(end_str);

        if (f != -1 && e != -1)
            return str.substring(f, e);
        return null;
    }

    /**
     * Needs at least three comma-separated numbers. Each part is trimmed before parsing, so spaces
     * after the commas are accepted.
     */
    private float[] getVector(String str) {
        String[] cordinates = Utility.split(str, ",");
        float x = Float.parseFloat(cordinates[0].trim());
        float y = Float.parseFloat(cordinates[1].trim());
        float z = Float.parseFloat(cordinates[2].trim());
        return new float[]{x, y, z};
    }

    private Vector3[] getVectors(String[] strs) {
        Vector3[] arr = new Vector3[strs.length];

        for (int i = 0; i < strs.length; i++) {
            float[] vector = getVector(strs[i]);
            arr[i] = new Vector3(vector[0], vector[1], vector[2]);
        }
        return arr;
    }

    /**
     * This 2D form parses only the first two parts, so vertex, uv, edge and anchor strings may
     * have extra trailing components.
     */
    private float[] getVector2D(String str) {
        String[] cordinates = Utility.split(str, ",");
        float x = Float.parseFloat(cordinates[0].trim());
        float y = Float.parseFloat(cordinates[1].trim());
        return new float[]{x, y};
    }

    /**
     * The output keeps the input order and length, so triangle indices and edge index pairs still
     * point at the right entries.
     */
    private Vector2[] getVectors2D(String[] strs) {
        Vector2[] arr = new Vector2[strs.length];

        for (int i = 0; i < strs.length; i++) {
            float[] vector = getVector2D(strs[i]);
            arr[i] = new Vector2(vector[0], vector[1]);
        }
        return arr;
    }

    /**
     * Each entry is parsed without trimming, so "1, 2" fails on " 2".
     */
    private int[] typeCastAsInteger(String[] strs) {

        int[] integers = new int[strs.length];
        for (int i = 0; i < integers.length; i++) {
            integers[i] = Integer.parseInt(strs[i]);
        }
        return integers;
    }

    /**
     * The value inside "attributes: (...)" is split on ");(" and then on "=". For example,
     * "(entityType=physicsBody);(angle=0)" yields two keys. A line without ")\n" yields an empty
     * dictionary, and every value is stored as a String.
     */
    private DictionaryKeyValue getAttributes(String str) {
        DictionaryKeyValue attributes = new DictionaryKeyValue();
        String start_aTag = "attributes: (";
        String end_aTag = ")\n";
        String atributes = getValueBetweenStrings(str, start_aTag, end_aTag);
        if (atributes != null) {
            String[] attributes_arr = Utility.split(atributes, ");(");
            for (int i = 0; i < attributes_arr.length; i++) {
                String[] att_val = Utility.split(attributes_arr[i], "=");
                attributes.put(att_val[0], att_val[1]);
            }
        }
        return attributes;
    }

}
